package com.alsator.p628.view.templates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerEditable;
import com.alsator.p628.view.styles.Styles;

import java.util.ArrayList;

/**
 * Base for edit forms. Subclasses supply fields through numberOfFields, titleForField and
 * viewForField. This class lays them out, followed by save, cancel and delete buttons.
 */
public class ContainerEditableTemplate extends ContainerBaseTemplate
{
	// Private Definitions
    private ContainerEditable _editableContainer;
    
    /**
     * Stay null until viewDidLoad runs, which is why updateState and updateLayout check them.
     */
    protected TextView _buttonSave;
    protected TextView _buttonCancel;
    protected TextView _buttonDelete;
    
    private ArrayList<View> _fields;
    


	// Constructors
	public ContainerEditableTemplate(Context context) 
	{
		super(context);
	}
	
	public ContainerEditableTemplate(ContainerBase container, Context context) 
	{
		super(container, context);
		
        // Set the container
        _editableContainer = (ContainerEditable)container;
        
        // Create the fields
        _fields = new ArrayList<View>();
	}
	
	
	// Protected Methods
    @Override
    protected void updateState()
    {
    	super.updateState();
    	
    	// Check if we have a save button
    	if (_buttonSave != null)
    	{
    		// A missing command disables its button, the same as one that cannot execute.
    		_buttonSave.setClickable((_editableContainer.getSaveCommand() != null) && (_editableContainer.getSaveCommand().canExecute(null)));
    		_buttonSave.setAlpha((_buttonSave.isClickable() == true) ? 1.0f : Styles.disabledButtonAlpha());
    	}
    	
    	// Check if we have a cancel button
    	if (_buttonCancel != null)
    	{
    		_buttonCancel.setClickable((_editableContainer.getCancelCommand() != null) && (_editableContainer.getCancelCommand().canExecute(null)));
    		_buttonCancel.setAlpha((_buttonCancel.isClickable() == true) ? 1.0f : Styles.disabledButtonAlpha());
    	}   
    	
    	// Check if we have a delete button
    	if (_buttonDelete != null)
    	{
    		_buttonDelete.setClickable((_editableContainer.getDeleteCommand() != null) && (_editableContainer.getDeleteCommand().canExecute(null) == true));
    		_buttonDelete.setAlpha((_buttonDelete.isClickable() == true) ? 1.0f : Styles.disabledButtonAlpha());
    	}
    	
    }
    

   	// Event Handler Methods
	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		
		// Check which button was clicked
		if (view == _buttonSave)
		{
			_editableContainer.getSaveCommand().execute(null);
		}
		else if (view == _buttonCancel)
		{
			_editableContainer.getCancelCommand().execute(null);
		}
		else if (view == _buttonDelete)
		{
			_editableContainer.getDeleteCommand().execute(null);
		}
	}
	
	
	// Protected Methods
	protected void updateLayout()
	{
		// Remove all the previous fields
		for (View field : _fields)
		{
			((ViewGroup)field.getParent()).removeView(field);
		}
		// _fields tracks only views this class added, so the buttons are removed separately below.
		_fields.clear();
		
		// Remove the save button
		if ((_buttonSave != null) && (_buttonSave.getParent() != null))
		{
			((ViewGroup)_buttonSave.getParent()).removeView(_buttonSave);
		}
		
		// Remove the cancel button
		if ((_buttonCancel != null) && (_buttonCancel.getParent() != null))
		{
			((ViewGroup)_buttonCancel.getParent()).removeView(_buttonCancel);
		}
		
		// Remove the delete button
		if ((_buttonDelete != null) && (_buttonDelete.getParent() != null))
		{
			((ViewGroup)_buttonDelete.getParent()).removeView(_buttonDelete);
		}
		
		int numberOfFields = numberOfFields();
		
		// Build the fields from the datasource
		for (int field = 0; field < numberOfFields; ++field)
		{
			// Get the title
			String title = titleForField(field);
			
			// Get the actual field
			View view = viewForField(field);
			
			// Check if we have a title or a view
			if ((title != null) || (view != null))
			{
				// Check if the view has a parent
				if ((view != null) && (view.getParent() != null))
				{
					((ViewGroup)view.getParent()).removeView(view);
				}
				
		    	if (title != null)
		    	{
		    		TextView titleLabel = addText(title);
		    		titleLabel.setTextColor(Styles.colorGrayDark());
		    		titleLabel.setGravity(android.view.Gravity.CENTER);
		    		_fields.add(titleLabel);
		    	}
		    	
		    	//Add the view
		    	if (view != null)
		    	{
		    		// Position the view
		    		ViewGroup.MarginLayoutParams originalLayoutParams = ((view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) ? (ViewGroup.MarginLayoutParams)view.getLayoutParams() : null);
		    		// Existing LinearLayout params are reused as-is. Other margin params keep only
		    		// their left and right margins; everything else gets full width and wraps
		    		// content.
		    		LinearLayout.LayoutParams layoutParams = ((originalLayoutParams instanceof LinearLayout.LayoutParams) ? (LinearLayout.LayoutParams)originalLayoutParams : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		    		
		    		// Port the original layoutParams
		    		if ((layoutParams != originalLayoutParams) && (originalLayoutParams != null)) 
		    		{
		    			layoutParams.leftMargin = originalLayoutParams.leftMargin;
		    			layoutParams.rightMargin = originalLayoutParams.rightMargin;
		    		}
		    		
		    		// Set the margin
		    		layoutParams.topMargin = getTopMarginInScrollViewForView(view);	    		
		    		view.setLayoutParams(layoutParams);
		    		
		    		// Add the view
		    		_scrollContentView.addView(view);
		    		_fields.add(view);
		    	}
			}
		}
		
    	// Check if we have a save button
    	if ((_buttonSave != null) && (_editableContainer.getSaveCommand() != null))
    	{
    		LinearLayout.LayoutParams saveLayoutParams = (LinearLayout.LayoutParams)_buttonSave.getLayoutParams();
    		// Only the save button gets an extra default margin, separating the button group from
    		// the last field.
    		saveLayoutParams.topMargin = getTopMarginInScrollViewForView(_buttonSave) + Styles.marginDefault();
    		_scrollContentView.addView(_buttonSave);
    	}
    	
    	// Check if we have a cancel button
    	if ((_buttonCancel != null) && (_editableContainer.getCancelCommand() != null))
    	{
    		LinearLayout.LayoutParams cancelLayoutParams = (LinearLayout.LayoutParams)_buttonCancel.getLayoutParams();
    		cancelLayoutParams.topMargin = getTopMarginInScrollViewForView(_buttonCancel);
    		_scrollContentView.addView(_buttonCancel);
    	}    	
    	
    	// Check if we have a delete button
    	if ((_buttonDelete != null) && (_editableContainer.getDeleteCommand() != null))
    	{
    		LinearLayout.LayoutParams deleteLayoutParams = (LinearLayout.LayoutParams)_buttonDelete.getLayoutParams();
    		deleteLayoutParams.topMargin = getTopMarginInScrollViewForView(_buttonDelete);
    		_scrollContentView.addView(_buttonDelete);
    	}    	
		
    	// Add an empty view for scrolling
    	View view = new View(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Styles.marginDefault());
    	_scrollContentView.addView(view, layoutParams);
    	_fields.add(view);
    	
        // Forward the call to update the state
        updateState();
	}
	
	// Public Methods
	/**
	 * This method updates the ScrollView.
	 */
	@Override
	public void load()
	{
		super.load();
		
		// Check if we have a save command
		if (_editableContainer.getSaveCommand() != null)
		{
			// Only the save command is listened to. Cancel and delete state is refreshed only when
			// updateState runs for another reason.
			_editableContainer.getSaveCommand().setListener(this);
		}
		
		// Update the layout
        updateLayout();
	}
	
	@Override
	public void hide()
	{
		super.hide();
		
		// Check if we have a save command
		if (_editableContainer.getSaveCommand() != null)
		{
			_editableContainer.getSaveCommand().setListener(null);
		}
	}   
	
	@Override
	protected void viewDidLoad()
	{
		super.viewDidLoad();
		
		// Set the buttons
		_buttonSave = addButton(R.string.ContactSave);
        _buttonCancel = addButton(R.string.ContactCancel);
        _buttonDelete = addButton(R.string.ContactDelete);
	}

	
	// Protected Methods
	protected int numberOfFields()
    {
		// The defaults describe an empty form, so only the buttons and spacer get laid out.
		return 0;
    }
	
	protected String titleForField(int field)
    {
		return null;
    }
	
	protected View viewForField(int field)
	{
		return null;
	}
}
