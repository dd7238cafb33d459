/*
 * Lists contact containers as a folder sorted by display name, with a button that passes the
 * contact class to the container's select command. The constructor stores the contacts container
 * and builds the add button. Each load sets the title, shows a centred notice when there are no
 * children and registers this template as the select command's listener, and hide clears that
 * listener. updateState enables or dims the add button according to whether the command can
 * execute for the contact class.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerContact;
import com.alsator.p628.valueObjects.ContainerContacts;
import com.alsator.p628.view.styles.Styles;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContainerContactsTemplate extends ContainerFolderTemplate
{

	// Private Definitions
    private ContainerContacts _contactsContainer;
    
    private TextView _buttonAddNewContact;
    
    /**
     * The notice is kept so the next load can remove it before deciding whether to add it again.
     */
    private TextView _labelNoContacts;
    
    
	// Constructors
    public ContainerContactsTemplate(Context context) 
    {
    	super(context);
    }
    
    public ContainerContactsTemplate(ContainerBase container, Context context) 
    {
    	super(container, context);
    	
    	// Set the container
    	_contactsContainer = (ContainerContacts)container;
    	
    	// Load the view
    	loadView();
    	
    	// Forward the viewDidLoad method
    	viewDidLoad();   
    }
	
	
	// Protected Methods
	@Override
	protected void updateState()
	{
		super.updateState();
		
		// Check the add button
		_buttonAddNewContact.setClickable((_contactsContainer.getSelectCommand() != null) && (_contactsContainer.getSelectCommand().canExecute(ContainerContact.class)));
		_buttonAddNewContact.setAlpha((_buttonAddNewContact.isClickable() == true) ? 1.0f : Styles.disabledButtonAlpha());
	}
	
    @Override
    protected ContainerBase[] getSortedChildren() 
    {
        ContainerBase[] children = null;
        
        if (_contactsContainer.getChildren() != null)
        {
            // Arrays.asList is backed by the array returned by getChildren, so sorting the list
            // also reorders that array in place. Every child must be a ContainerContact, or the
            // comparator's cast fails.
            List<ContainerBase> items = Arrays.asList(_contactsContainer.getChildren());
            Collections.sort(items, new Comparator<ContainerBase>() 
            {
                @Override
                public int compare(ContainerBase lhs, ContainerBase rhs) 
                {
                    ContainerContact c1 = (ContainerContact)lhs;
                    ContainerContact c2 = (ContainerContact)rhs;
                    
                    // This is a plain String.compareTo, so case matters: Bauer, Meier, adam sort
                    // in that order because capital letters compare before lower-case ones.
                    return c1.getDisplayName().compareTo(c2.getDisplayName());
                }
            });
            children = items.toArray(new ContainerBase[0]);            
        }
        
        // Returns null when the container has no children array; an empty array stays empty.
        return children;
    }
    
    @Override
    protected void loadView()
    {
    	super.loadView();
    	
    	// Add the add button
        _buttonAddNewContact = addButton(R.string.ContactsAddContactButton);    	
    }
    
	@Override
	protected int getHeightForView(View view)
	{
		// Gives every view the same medium item height, whichever view is passed.
		return Styles.itemHeightDefaultMedium();
	}
    
    
    // Event Handler Methods
	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		
		// Check the add button
		if (view == _buttonAddNewContact)
		{
			// Passes the contact class itself, not an instance, matching the canExecute check in
			// updateState.
			_contactsContainer.getSelectCommand().execute(ContainerContact.class);
		}
	}
	
	
	// Public Methods
	@Override
	public void load()
	{
		super.load();
		
		// Set the title
		getNavigationView().getTitleLabel().setText(R.string.ContactsNavigationTitle);
		
		// Remove the current no contacts label
		if (_labelNoContacts != null)
		{
			((ViewGroup)_labelNoContacts.getParent()).removeView(_labelNoContacts);
			// Without this removal, each load would stack another notice.
			_labelNoContacts = null;
		}
		
		// Check if we do not have any children
        if ((getSortedChildren() == null) || (getSortedChildren().length == 0))
        {
            _labelNoContacts = addText(R.string.ContactsNoContactsText, android.view.Gravity.CENTER, false, 0);
            LinearLayout.LayoutParams layoutParamsLabelNoContacts = (LinearLayout.LayoutParams)_labelNoContacts.getLayoutParams();
            layoutParamsLabelNoContacts.topMargin = layoutParamsLabelNoContacts.bottomMargin = Styles.marginDefault();
        }
        
        // Register for notifications
        _contactsContainer.getSelectCommand().setListener(this);
	}
	
	@Override
	public void hide()
	{
		super.hide();
		
		// De-register for notifications
		_contactsContainer.getSelectCommand().setListener(null);
	}
}
