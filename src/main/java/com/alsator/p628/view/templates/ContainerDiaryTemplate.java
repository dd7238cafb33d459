/*
 * Builds the diary start screen: a user view above a two-by-two grid of image buttons for the
 * calendar, the reminders and a new appointment. The constructor stores the diary container before
 * loadView, because loadView reads the user from it. A click sends a new container of the matching
 * type to the diary's select command. updateState enables or dims each button according to whether
 * that command can execute for that type. load registers this template as the command's listener,
 * and hide clears it.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerCalendar;
import com.alsator.p628.valueObjects.ContainerDiary;
import com.alsator.p628.valueObjects.ContainerEvent;
import com.alsator.p628.valueObjects.ContainerReminders;
import com.alsator.p628.view.controls.UserView;
import com.alsator.p628.view.styles.Styles;

public class ContainerDiaryTemplate extends ContainerBaseTemplate 
{
	// Private Definitions
    private ContainerDiary _diaryContainer;
    
    private UserView _userView;
    
    /**
     * This layout holds all four image buttons, so loadView must create it before
     * addButtonWithImageName adds to it.
     */
    private RelativeLayout _buttonsView;
    private ImageView _buttonCalendar;
    private ImageView _buttonReminders;
    private ImageView _buttonNewAppointment;
    

    
	// Constructors
    public ContainerDiaryTemplate(Context context) 
    {
    	super(context);
    }
    
    public ContainerDiaryTemplate(ContainerBase container, Context context) 
    {
    	super(container, context);
    	
    	// Set the container
    	_diaryContainer = (ContainerDiary)container;
    	
    	// Load the view
    	loadView();
    	
    	// Forward the viewDidLoad method
    	viewDidLoad();
    }	
    
    
    // Protected Methods
    @Override
    protected void updateState()
    {
    	// Check if we have a calendar button
    	if (_buttonCalendar != null)
    	{
    		// Each button's state follows canExecute for the container type its click would pass,
    		// and a button that is still null is skipped.
    		_buttonCalendar.setClickable(_diaryContainer.getSelectCommand().canExecute(ContainerCalendar.class));
    		_buttonCalendar.setAlpha((_buttonCalendar.isClickable() == true) ? 1.0f : Styles.disabledButtonAlpha());
    	}
    	// Check if we have a reminders button
    	if (_buttonReminders != null)
    	{
    		_buttonReminders.setClickable(_diaryContainer.getSelectCommand().canExecute(ContainerReminders.class));
    		_buttonReminders.setAlpha((_buttonReminders.isClickable() == true) ? 1.0f : Styles.disabledButtonAlpha());
    	}    	
    	// Check if we have a new appointment button
    	if (_buttonNewAppointment != null)
    	{
    		_buttonNewAppointment.setClickable(_diaryContainer.getSelectCommand().canExecute(ContainerEvent.class));
    		_buttonNewAppointment.setAlpha((_buttonNewAppointment.isClickable() == true) ? 1.0f : Styles.disabledButtonAlpha());
    	}
    }
    
	// Event Handler Methods
    @Override
    public void onClick(View view)
    {
    	super.onClick(view);
    	
    	if (view == _buttonCalendar)
    	{
    		// Each click hands a fresh container instance, not a class, to the select command. A
    		// click on the unstored fourth image matches no branch and only reaches super.onClick.
    		_diaryContainer.getSelectCommand().execute(new ContainerCalendar());
    	}
    	else if (view == _buttonReminders)
    	{
    		_diaryContainer.getSelectCommand().execute(new ContainerReminders());
    	}
    	else if (view == _buttonNewAppointment)
    	{
    		_diaryContainer.getSelectCommand().execute(new ContainerEvent());
    	}
    }

    
	// Public Methods
	@Override
	public void load()
	{
		super.load();
		
		// Update the navigationBar
		getNavigationView().getTitleLabel().setText(R.string.DiaryNavigationTitle);
		
		// Register for notifications
		_diaryContainer.getSelectCommand().setListener(this);
	}
	
	@Override
	public void hide()
	{
		// Because the listener is set in load and cleared here, the select command notifies this
		// template only between those two calls.
		super.hide();
		
		// De-register for notifications
		_diaryContainer.getSelectCommand().setListener(null);
	}
    
	// Protected Methods
	@Override
	protected void loadView()
	{
		super.loadView();

		// Set the background color
		_scrollView.setBackgroundColor(Styles.colorLightestBlue());
		
		// Add the user view
		_userView = new UserView(getContext(), _diaryContainer.getUser());
		_userView.show();
		LinearLayout.LayoutParams layoutParamsUser = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsUser.topMargin = Styles.marginDefaultHalf();
		layoutParamsUser.leftMargin = Styles.marginSmall();
		
		_scrollContentView.addView(_userView, layoutParamsUser);
		
		// Create the buttons view
		_buttonsView = new RelativeLayout(getContext());
		// The calendar sits top-left, the reminders top-right and the new appointment bottom-left.
		_buttonCalendar = addButtonWithImageName(R.drawable.button_calendar, android.widget.RelativeLayout.ALIGN_PARENT_LEFT, android.widget.RelativeLayout.ALIGN_PARENT_TOP);
		
		_buttonReminders = addButtonWithImageName(R.drawable.button_reminder, android.widget.RelativeLayout.ALIGN_PARENT_RIGHT, android.widget.RelativeLayout.ALIGN_PARENT_TOP);
		
		_buttonNewAppointment = addButtonWithImageName(R.drawable.button_new_date_add, android.widget.RelativeLayout.ALIGN_PARENT_LEFT, android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The fourth image fills the bottom-right cell. It is not stored, so updateState never
		// changes it, but its clicks still reach onClick.
		addButtonWithImageName(R.drawable.button_white_empty_right, android.widget.RelativeLayout.ALIGN_PARENT_RIGHT, android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// Add the buttons view to the scrollContentView
		LinearLayout.LayoutParams layoutParamsButtons = new LinearLayout.LayoutParams(_buttonCalendar.getLayoutParams().width + _buttonReminders.getLayoutParams().width, _buttonCalendar.getLayoutParams().height + _buttonNewAppointment.getLayoutParams().height);
		// The grid's size is taken from the bitmaps: the width is the calendar and reminders
		// widths added together, and the height is the calendar and new-appointment heights added
		// together. For example, four 150-pixel-square images give a 300 by 300 grid.
		layoutParamsButtons.topMargin = Styles.marginSmall();
		_scrollContentView.addView(_buttonsView, layoutParamsButtons);
	}
	
	private ImageView addButtonWithImageName(int resId, int horizontalRule, int veriticalRule)
	{
		// The cast requires the resource to be a bitmap drawable, because its pixel size becomes
		// the button's layout size.
		BitmapDrawable buttonImage = (BitmapDrawable)getContext().getResources().getDrawable(resId);
		
		ImageView button = new ImageView(getContext());
		button.setImageDrawable(buttonImage);
		button.setOnClickListener(this);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonImage.getBitmap().getWidth(), buttonImage.getBitmap().getHeight());
		// A rule value of 0 or less is skipped, so a caller can leave either axis without an
		// alignment rule.
		if (horizontalRule > 0)
		{
			layoutParams.addRule(horizontalRule);
		}
		if (veriticalRule > 0)
		{
			layoutParams.addRule(veriticalRule);
		}
		// Every button is added to _buttonsView with this template as its click listener, and it
		// is returned so the caller can keep a reference.
		_buttonsView.addView(button, layoutParams);
		
		return button;
	}
}
