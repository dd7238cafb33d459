/*
 * Preorder request for a prescription that offers a list of doctor contacts, keeps the chosen one
 * and a stored doctor id, and takes phone and mail for the message commands from the selected
 * doctor, or null while none is chosen.
 */
package com.alsator.p628.valueObjects;

import java.util.ArrayList;

public class ContainerPreorderPrescription extends ContainerMessageBase
{

	public final static String PropertyDoctorId = "doctorId";
	public final static String PropertySelectedDoctor = "selectedDoctor";

	private ArrayList<ContainerContact> _availableDoctors;

	public ArrayList<ContainerContact> getAvailableDoctors()
	{
		return _availableDoctors;
	}

	public void setAvailableDoctors(ArrayList<ContainerContact> availableDoctors)
	{
		_availableDoctors = availableDoctors;
	}

	public String getDoctorId()
	{
		return getPropertyString(PropertyDoctorId);
	}

	public void setDoctorId(String value)
	{
		setPropertyString(PropertyDoctorId, value);
	}

	private ContainerContact _selectedDoctor;

	public ContainerContact getSelectedDoctor()
	{
		return _selectedDoctor;
	}

	public void setSelectedDoctor(ContainerContact selectedDoctor)
	{
		if (selectedDoctor != _selectedDoctor)
		{
			// The previous doctor is kept so listeners get it as the old value, unlike the null
			// old value of the other setters here.
			ContainerContact oldValue = _selectedDoctor;

			_selectedDoctor = selectedDoctor;

			notify(PropertySelectedDoctor, oldValue, _selectedDoctor);
		}
	}

	@Override
	public String getPhone()
	{
		return (_selectedDoctor != null) ? _selectedDoctor.getPhone() : null;
	}

	@Override
	public String getMail()
	{
		return (_selectedDoctor != null) ? _selectedDoctor.getMail() : null;
	}
}
