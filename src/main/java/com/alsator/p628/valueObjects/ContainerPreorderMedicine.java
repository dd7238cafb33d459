/*
 * Preorder request for medicine that holds the pharmacies to choose from, the chosen pharmacy, a
 * stored pharmacy id and an option bit mask. Phone and mail for the inherited message commands
 * come from the selected pharmacy, or are null while none is chosen.
 */
package com.alsator.p628.valueObjects;

import java.util.ArrayList;

public class ContainerPreorderMedicine extends ContainerMessageBase
{
	public final static String PropertyPharmacyId = "pharmacyId";
	public final static String PropertyOptions = "options";
	public final static String PropertySelectedPharmacy = "selectedPharmacy";

	/**
	 * Each option is a distinct power of two, so options combine with bitwise OR; a PEN with a
	 * three-month social package is 2 | 8 | 16 = 26.
	 */
	public final static int OptionInjectionToolSyringe = 1;
	public final static int OptionInjectionToolPEN = 2;
	public final static int OptionPackage1Month = 4;
	public final static int OptionPackage3Month = 8;
	public final static int OptionTypeSocial = 16;
	public final static int OptionTypePrivate = 32;

	private ArrayList<ContainerPharmacy> _availablePharmacies;

	public ArrayList<ContainerPharmacy> getAvailablePharmacies()
	{
		return _availablePharmacies;
	}

	public void setAvailablePharmacies(ArrayList<ContainerPharmacy> value)
	{
		_availablePharmacies = value;
	}

	private ContainerPharmacy _selectedPharmacy;

	public ContainerPharmacy getSelectedPharmacy()
	{
		return _selectedPharmacy;
	}

	public void setSelectedPharmacy(ContainerPharmacy value)
	{
		// Only a different reference notifies, sending null for both values; the id stored by
		// setPharmacyId is not touched here.
		if (value != _selectedPharmacy)
		{
			_selectedPharmacy = value;

			notify(PropertySelectedPharmacy, null, null);
		}
	}

	public String getPharmacyId()
	{
		return getPropertyString(PropertyPharmacyId);
	}

	public void setPharmacyId(String value)
	{
		setPropertyString(PropertyPharmacyId, value);
	}

	public int getOptions()
	{
		return getPropertyInt(PropertyOptions);
	}

	public void setOptions(int value)
	{
		setPropertyInt(PropertyOptions, value);
	}

	@Override
	public String getPhone()
	{
		return (_selectedPharmacy != null) ? _selectedPharmacy.getPhone() : null;
	}

	@Override
	public String getMail()
	{
		return (_selectedPharmacy != null) ? _selectedPharmacy.getMail() : null;
	}
}
