/*
 * A month view of events: it holds the shown month, one ContainerEvents per day in _days, and its
 * own create command.
 */
package com.alsator.p628.valueObjects;

import com.alsator.p628.commands.ICommand;

import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("javadoc")
public class ContainerCalendar extends ContainerEvents
{
    public static final String PropertyMonth = "month";
    
    private Date _month;
    
    private ArrayList<ContainerEvents> _days;
    
    private ICommand _createCommand;
    
    public Date getMonth()
    {
        return _month;
    }
    
    public void setMonth(Date month)
    {
        // Notifies month only when the value changes, passing null as the old value. month must
        // not be null, since equals is called on it.
        if (false == month.equals(_month))
        {
            _month = month;
            notify(PropertyMonth, null, _month);
        }
    }
    
    public ArrayList<ContainerEvents> getDays()
    {
        return _days;
    }
    
    public void setDays(ArrayList<ContainerEvents> days)
    {
        _days = days;
    }
    
    @Override
    public ICommand getCreateCommand()
    {
        return _createCommand;
    }
    
    @Override
    public void setCreateCommand(ICommand createCommand)
    {
        _createCommand = createCommand;
    }
}
