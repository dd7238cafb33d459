/*
 * General event with a single reminder. Its location accessors use the same location key as
 * ContainerEvent, so they behave like the inherited ones.
 */
package com.alsator.p628.valueObjects;

@SuppressWarnings("javadoc")
public class ContainerEventGeneral extends ContainerEvent
{
    private static final String PropertyLocation = "location";
    
    @Override
    public void setLocation(String location)
    {
        this.setPropertyString(PropertyLocation, location);
    }
    
    @Override
    public String getLocation()
    {
        return getPropertyString(PropertyLocation);
    }
    
    /**
     * Returns the first reminder child, or null when there is none.
     */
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
