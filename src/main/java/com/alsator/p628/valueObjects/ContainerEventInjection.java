/*
 * Injection event with up to three reminders, read by position from the reminders container, and a
 * default interval of 14 days.
 */
package com.alsator.p628.valueObjects;

@SuppressWarnings("javadoc")
public class ContainerEventInjection extends ContainerEvent
{
    public static final int IntervalDefaultDays = 14;
    
    public ContainerReminder getReminder1()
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
    
    /**
     * Each getter checks the child count before indexing. For example, with two children
     * getReminder2 returns the second, and getReminder3 returns null.
     */
    public ContainerReminder getReminder2()
    {
        if (getReminders().getChildren() != null && getReminders().getChildren().length >= 2)
        {
            return (ContainerReminder)getReminders().getChildren()[1];
        }
        else
        {
            return null;
        }
    }
    
    public ContainerReminder getReminder3()
    {
        if (getReminders().getChildren() != null && getReminders().getChildren().length >= 3)
        {
            return (ContainerReminder)getReminders().getChildren()[2];
        }
        else
        {
            return null;
        }
    }
}
