/*
 * Folder of events for one day, which is stored under the Day property, with a back reference to
 * its calendar.
 */
package com.alsator.p628.valueObjects;

import java.util.Date;

@SuppressWarnings("javadoc")
public class ContainerEvents extends ContainerFolder
{
    public static final String PropertyDay = "Day";
    
    private ContainerCalendar _calendar;
    
    public Date getDay()
    {
        // Returns null when no day was set; a non-Date value fails the cast.
        return (Date)getProperty(PropertyDay);
    }
    
    public void setDay(Date day)
    {
        setProperty(PropertyDay, day);
    }
    
    public ContainerCalendar getCalendar()
    {
        return _calendar;
    }
    
    public void setCalendar(ContainerCalendar value)
    {
        _calendar = value;
    }
}
