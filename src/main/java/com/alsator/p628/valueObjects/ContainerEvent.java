/*
 * Editable event whose dates, parent id, moved flag and location live in the inherited property
 * store. The next command, the reminders container and the owning events container are plain
 * fields.
 */
package com.alsator.p628.valueObjects;

import com.alsator.p628.commands.ICommand;

import java.util.Date;

@SuppressWarnings("javadoc")
public class ContainerEvent extends ContainerEditable
{
    public static final String PropertyStartsOn = "startsOn";
    
    private ICommand _nextCommand;
    
    private ContainerReminders _reminders;
    
    /**
     * Back reference to the events container this event belongs to; the constructor does not set
     * it.
     */
    private ContainerEvents _events;
    
    public ContainerEvent()
    {
        // Created here and never replaced, since the field is private and has no setter.
        // getReminders therefore never returns null, and subclasses can read reminder children
        // without checking it for null.
        _reminders = new ContainerReminders();
    }
    
    public ContainerReminders getReminders()
    {
        return _reminders;
    }
    
    public ContainerEvents getEvents()
    {
        return _events;
    }
    
    public void setEvents(ContainerEvents events)
    {
        _events = events;
    }
    
    public ICommand getNextCommand()
    {
        return _nextCommand;
    }
    
    public void setNextCommand(ICommand nextCommand)
    {
        _nextCommand = nextCommand;
    }
    
    /**
     * The stored property must be a Date or absent; any other type fails the cast.
     */
    public Date getStartsOn()
    {
        return (Date)getProperty(PropertyStartsOn);
    }
    
    public void setStartsOn(Date value)
    {
        setProperty(PropertyStartsOn, value);
    }
    
    public String getParentId()
    {
        return getPropertyString("parentId");
    }
    
    public void setParentId(String value)
    {
        setPropertyString("parentId", value);
    }
    
    public Date getConfirmedOn()
    {
        return (Date)getProperty("confirmedOn");
    }
    
    public void setConfirmedOn(Date value)
    {
        setProperty("confirmedOn", value);
    }
    
    public boolean getIsMoved()
    {
        return getPropertyBoolean("isMoved");
    }
    
    public void setIsMoved(boolean value)
    {
        setPropertyBoolean("isMoved", value);
    }
    
    public String getLocation()
    {
        return getPropertyString("location");
    }
    
    public void setLocation(String value)
    {
        setPropertyString("location", value);
    }
}
