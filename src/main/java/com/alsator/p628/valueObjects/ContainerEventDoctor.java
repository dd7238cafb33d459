/*
 * Doctor appointment event. It keeps the chosen doctor both as a contact object and as a doctorId
 * property, holds the list of doctors to choose from, and exposes one reminder.
 */
package com.alsator.p628.valueObjects;

import java.util.ArrayList;

@SuppressWarnings("javadoc")
public class ContainerEventDoctor extends ContainerEvent
{
    public static final String PropertyDoctorId = "doctorId";
    
    private ArrayList<ContainerContact> _availableDoctors;
    
    private ContainerContact _doctor;
    
    public ArrayList<ContainerContact> getAvailableDoctors()
    {
        return _availableDoctors;
    }
    
    public void setAvailableDoctors(ArrayList<ContainerContact> value)
    {
        _availableDoctors = value;
    }
    
    public ContainerContact getDoctor()
    {
        return _doctor;
    }
    
    /**
     * Does not update doctorId; the object and the id are set independently.
     */
    public void setDoctor(ContainerContact value)
    {
        _doctor = value;
    }
    
    public String getDoctorId()
    {
        return getPropertyString(PropertyDoctorId);
    }
    
    public void setDoctorId(String value)
    {
        setPropertyString(PropertyDoctorId, value);
    }
    
    public ContainerReminder getReminder()
    {
        // Returns the first reminder child, or null when the reminders have no children. That
        // child must be a ContainerReminder.
        if (getReminders().getChildren() != null && getReminders().getChildren().length != 0)
        {
            return (ContainerReminder)getReminders().getChildren()[0];
        }
        else
        {
            return null;
        }
    }
}
