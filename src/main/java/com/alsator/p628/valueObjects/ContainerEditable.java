/*
 * Adds cancel and delete commands to the container and keeps its own save command.
 */
package com.alsator.p628.valueObjects;

import com.alsator.p628.commands.ICommand;

@SuppressWarnings("javadoc")
public class ContainerEditable extends ContainerBase
{
    private ICommand _saveCommand;
    
    private ICommand _cancelCommand;
    
    private ICommand _deleteCommand;
    
    /**
     * Overrides the base accessors with a separate field, so the base class's save command field
     * is not used by instances of this class.
     */
    @Override
    public ICommand getSaveCommand()
    {
        return _saveCommand;
    }
    
    @Override
    public void setSaveCommand(ICommand saveCommand)
    {
        _saveCommand = saveCommand;
    }
    
    public ICommand getCancelCommand()
    {
        return _cancelCommand;
    }
    
    public void setCancelCommand(ICommand cancelCommand)
    {
        _cancelCommand = cancelCommand;
    }
    
    public ICommand getDeleteCommand()
    {
        return _deleteCommand;
    }
    
    public void setDeleteCommand(ICommand deleteCommand)
    {
        _deleteCommand = deleteCommand;
    }
}
