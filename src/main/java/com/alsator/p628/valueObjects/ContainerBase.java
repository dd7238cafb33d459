/*
 * Base for the container value objects. Identifier, title and a hidden flag are kept as named
 * properties through the inherited property accessors. Five commands and an associated user are
 * kept in plain fields outside that property store. Subclasses add their own properties the same
 * way and may override the command accessors.
 */
package com.alsator.p628.valueObjects;

import com.alsator.p628.commands.ICommand;

import jalredor.FTResponse;

@SuppressWarnings("javadoc")
public class ContainerBase extends FTResponse
{
    public static final String PropertyIdentifier = "id";
    
    public static final String PropertyTitle = "title";
    
    /**
     * The commands are held in fields rather than properties, so setting one goes through no
     * property accessor.
     */
    private ICommand _homeCommand;
    
    private ICommand _selectCommand;
    
    private ICommand _backCommand;
    
    private ICommand _dialogCommand;
    
    private ICommand _saveCommand;
    
    private ContainerUser _user;
    
    public ICommand getHomeCommand()
    {
        return _homeCommand;
    }
    
    public void setHomeCommand(ICommand homeCommand)
    {
        _homeCommand = homeCommand;
    }
    
    public ICommand getSelectCommand()
    {
        return _selectCommand;
    }
    
    public void setSelectCommand(ICommand selectCommand)
    {
        _selectCommand = selectCommand;
    }
    
    public ICommand getBackCommand()
    {
        return _backCommand;
    }
    
    public void setBackCommand(ICommand backCommand)
    {
        _backCommand = backCommand;
    }
    
    public ICommand getDialogCommand()
    {
        return _dialogCommand;
    }
    
    public void setDialogCommand(ICommand dialogCommand)
    {
        _dialogCommand = dialogCommand;
    }
    
    public ICommand getSaveCommand()
    {
        return _saveCommand;
    }
    
    public void setSaveCommand(ICommand saveCommand)
    {
        _saveCommand = saveCommand;
    }
    
    public ContainerUser getUser()
    {
        return _user;
    }
    
    public void setUser(ContainerUser user)
    {
        _user = user;
    }
    
    public String getIdentifier()
    {
        return getPropertyString(PropertyIdentifier);
    }
    
    public void setIdentifier(String id)
    {
        setPropertyString(PropertyIdentifier, id);
    }
    
    public String getTitle()
    {
        return getPropertyString(PropertyTitle);
    }
    
    public void setTitle(String title)
    {
        setProperty(PropertyTitle, title);
    }
    
    /**
     * True only when the stored value is exactly the string 1; an unset value or 0 reads as false.
     */
    public boolean getIsHidden()
    {
        return ("1".equals(this.getPropertyString("IsHidden")));
        
    }
    
    public void setIsHidden(boolean value)
    {
        // Stored as the strings 1 and 0 rather than as a boolean, to match the check in
        // getIsHidden.
        setProperty("IsHidden", value ? "1" : "0");
    }
}
