/*
 * Container that holds its child containers in the Children property, plus a create command kept
 * in a plain field.
 */
package com.alsator.p628.valueObjects;

import com.alsator.p628.commands.ICommand;

@SuppressWarnings("javadoc")
public class ContainerFolder extends ContainerBase
{
    public static final String PropertyChildren = "Children";
    
    private ICommand _createCommand;
    
    public ICommand getCreateCommand()
    {
        return _createCommand;
    }
    
    public void setCreateCommand(ICommand createCommand)
    {
        _createCommand = createCommand;
    }
    
    public ContainerBase[] getChildren()
    {
        // Returns null until children have been set; the stored value must be a ContainerBase
        // array.
        return (ContainerBase[])getProperty(PropertyChildren);
    }
    
    public void setChildren(ContainerBase[] children)
    {
        setProperty(PropertyChildren, children);
    }
}
