/*
 * Prescription event with a repeat interval and one reminder.
 */
package com.alsator.p628.valueObjects;

@SuppressWarnings("javadoc")
public class ContainerEventPrescription extends ContainerEvent
{
    public static final String PropertyInterval = "interval";
    
    public Integer getInterval()
    {
        Object result = getProperty(PropertyInterval);
        
        // A Double held under interval is truncated to an Integer and written back, so later reads
        // find an Integer. For example, 14.0 gives 14 and 2.9 gives 2. Any other non-Integer type
        // fails the cast below.
        if (result != null && result instanceof Double)
        {
            result = Integer.valueOf((int)(double)((Double)result));
            setProperty(PropertyInterval, result);
        }
        
        return (Integer)result;
    }
    
    public void setInterval(Integer value)
    {
        setProperty(PropertyInterval, value);
    }
    
    public ContainerReminder getReminder()
    {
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
