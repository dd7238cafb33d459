/*
 * Shows one contact as six labelled text fields inside the editable template's scroll layout. The
 * constructor stores the contact and builds the headline, then runs viewDidLoad, which adds the
 * save, cancel and delete buttons. On each load the parent's updateLayout asks this class for the
 * field count, the titles and the views, and then re-adds the buttons below them. The text fields
 * are new EditText objects on every layout pass, and afterTextChanged copies typed text into the
 * contact by matching the edited field against the stored references.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerContact;
import com.alsator.p628.view.styles.Styles;

public class ContainerContactTemplate extends ContainerEditableTemplate
{
	//Private Definitions	
    private ContainerContact _contactContainer;
    
    /**
     * These fields are reassigned by viewForField on every layout pass, and afterTextChanged
     * compares against them, so only the latest views write back.
     */
    private EditText _textFieldFirstName;
    private EditText _textFieldFamilyName;
    private EditText _textFieldStreet;
    private EditText _textFieldCity;
    private EditText _textFieldMail;
    private EditText _textFieldPhone;

    
	
	
	// Constructors
    public ContainerContactTemplate(Context context) 
    {
    	super(context);
    }
    
    public ContainerContactTemplate(ContainerBase container, Context context) 
    {
    	super(container, context);
    	
        // Set the container
    	_contactContainer = (ContainerContact)container;
		
    	// Load the view
        loadView();
        
        // Call the viewDidLoad method
        viewDidLoad();
    }
	
	
	// Private Methods
    private void setTextForTextView(String text, EditText textView)
    {
        // setText triggers the registered watchers, so this template is detached while the stored
        // value is filled in. This keeps afterTextChanged from writing the value back into the
        // contact, and re-attaching resumes tracking user edits. A null field is ignored.
        if (textView != null)
        {
            // Update the text
            textView.removeTextChangedListener(this);
            textView.setText(text);
            textView.addTextChangedListener(this);
        }
    }

	
	// Public Methods
	@Override
    public void load()
    {
    	// The parent's load rebuilds every field and button through updateLayout, and the
    	// navigation title is set after that.
    	super.load();
        
        // Update the title
        getNavigationView().getTitleLabel().setText(R.string.ContactNavigationTitle);
    }
    
	// Protected Methods
    @Override
    protected void loadView()
    {
    	super.loadView();
    	
        // The headline is created once, in the constructor, while updateLayout removes and re-adds
        // the fields on each load. The cast requires addText to have given the label LinearLayout
        // parameters.
        TextView headlineLabel = addText(R.string.ContactCreateContactHeadline, android.view.Gravity.CENTER, false, 0);
    	LinearLayout.LayoutParams headlineLayoutParams = (LinearLayout.LayoutParams)headlineLabel.getLayoutParams();
    	headlineLayoutParams.bottomMargin = Styles.marginDefaultHalf();
    }
    
    @Override
    protected int numberOfFields()
    {
    	// This count must match the cases below, because indexes past 5 yield a null title and a
    	// null view, which updateLayout skips.
    	return 6;
    }
    
    @Override
    protected String titleForField(int field)
    {
        String title = null;
        
        // The index decides the display order: family name at 0, then first name, street, city,
        // mail and phone, and viewForField uses the same mapping. Each title is the string
        // resource with a colon appended, so a resource text Phone becomes Phone:.
        switch (field)
        {
            case 0:
                title = getContext().getResources().getString(R.string.ContactFamilyName) + ":";
                break;
                
            case 1:
                title = getContext().getResources().getString(R.string.ContactFirstName) + ":";
                break;
  
            case 2:
                title = getContext().getResources().getString(R.string.ContactStreet) + ":";
                break;
  
            case 3:
                title = getContext().getResources().getString(R.string.ContactCity) + ":";
                break;
  
            case 4:
                title = getContext().getResources().getString(R.string.ContactMail) + ":";
                break;
  
            case 5:
                title = getContext().getResources().getString(R.string.ContactPhone) + ":";
                break;
  
        }
        return title;
    }
    
    @Override
    protected View viewForField(int field)
    {
    	View view = null;
    	
        // Each call creates a fresh EditText and fills it from the contact, so a rebuilt layout
        // shows the contact's current values.
        switch (field)
        {
            case 0:
                _textFieldFamilyName = addTextField(R.string.ContactFamilyName);
                setTextForTextView(_contactContainer.getFamilyName(), _textFieldFamilyName);
                view = _textFieldFamilyName;
                break;
                
            case 1:
                _textFieldFirstName = addTextField(R.string.ContactFirstName);
                setTextForTextView(_contactContainer.getFirstName(), _textFieldFirstName);
                view = _textFieldFirstName;
                break;
  
            case 2:
                _textFieldStreet = addTextField(R.string.ContactStreet);
                setTextForTextView(_contactContainer.getStreet(), _textFieldStreet);
                view = _textFieldStreet;
                break;
  
            case 3:
                _textFieldCity = addTextField(R.string.ContactCity);
                setTextForTextView(_contactContainer.getCity(), _textFieldCity);
                view = _textFieldCity;
                break;
  
            case 4:
                _textFieldMail = addTextField(R.string.ContactMail);
                // The watcher is detached while the input type switches to e-mail text, so any
                // text event raised by the change is not handled here. The phone field below
                // follows the same pattern.
                _textFieldMail.removeTextChangedListener(this);
                _textFieldMail.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                _textFieldMail.addTextChangedListener(this);
                setTextForTextView(_contactContainer.getMail(), _textFieldMail);
                view = _textFieldMail;
                break;
  
            case 5:
                _textFieldPhone = addTextField(R.string.ContactPhone);
                _textFieldPhone.removeTextChangedListener(this);
                _textFieldPhone.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
                _textFieldPhone.addTextChangedListener(this);
                setTextForTextView(_contactContainer.getPhone(), _textFieldPhone);
                view = _textFieldPhone;
                break;
  
        }
        return view;
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
        // After the parent's handling runs, at most one contact property is set, chosen by which
        // stored field is _currentTextField. If it matches none of the six, nothing is stored.
        super.afterTextChanged(s);
        
        if (_currentTextField == _textFieldFamilyName)
        {
            _contactContainer.setFamilyName(s.toString());
        }
        else if (_currentTextField == _textFieldFirstName)
        {
            _contactContainer.setFirstName(s.toString());
        }
        else if (_currentTextField == _textFieldStreet)
        {
            _contactContainer.setStreet(s.toString());
        }
        else if (_currentTextField == _textFieldCity)
        {
            _contactContainer.setCity(s.toString());
        }
        else if (_currentTextField == _textFieldMail)
        {
            _contactContainer.setMail(s.toString());
        }
        else if (_currentTextField == _textFieldPhone)
        {
            _contactContainer.setPhone(s.toString());
        }
    }
}
