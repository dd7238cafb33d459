/*
 * Shows an event chooser: a user header above a two-by-two grid of image buttons, each of which
 * hands the container's select command a new event of one kind. The container constructor casts
 * the container, builds the views and then calls viewDidLoad. load sets the title and registers
 * this template as the select command's listener, and hide sets that listener back to null, so the
 * two calls come in pairs. updateState enables or dims each button by asking the select command
 * whether it can execute for that button's event class, and each click passes an event carrying
 * the chooser's start date.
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
import com.alsator.p628.valueObjects.ContainerEvent;
import com.alsator.p628.valueObjects.ContainerEventDoctor;
import com.alsator.p628.valueObjects.ContainerEventGeneral;
import com.alsator.p628.valueObjects.ContainerEventInjection;
import com.alsator.p628.valueObjects.ContainerEventPrescription;
import com.alsator.p628.view.controls.UserView;
import com.alsator.p628.view.styles.Styles;

public class ContainerEventTemplate extends ContainerBaseTemplate 
{
	//#region member vars
	
	private ContainerEvent _eventContainer;
	private RelativeLayout _buttonsView;
	private ImageView _buttonDoctor;
	private ImageView _buttonGeneral;
	private ImageView _buttonInjection;
	private ImageView _buttonPrescription;
	private UserView _userView;
	
	//#endregion
	
	//#region constructors
	
	public ContainerEventTemplate(Context context)
	{
		// This constructor builds no views and leaves _eventContainer unset; only the container
		// constructor prepares the template for load.
		super(context);
	}
	
	public ContainerEventTemplate(ContainerBase container, Context context)
	{
		super(container, context);
		// The cast throws ClassCastException for any container that is not a ContainerEvent, and
		// it must run before loadView, which reads the user from _eventContainer.
		_eventContainer = (ContainerEvent) container;
		loadView();
		viewDidLoad();
	}
	
	//#endregion
	
	//#region overriden protected methods
	
	@Override
	protected void updateState()
	{
		//set enabled state of buttons
		if (_buttonDoctor != null)
		{
			// canExecute is given the event class rather than an instance, so the command decides
			// by type alone; the clickable flag set here is also what the next line reads to pick
			// the alpha.
			_buttonDoctor.setClickable(_eventContainer.getSelectCommand().canExecute(ContainerEventDoctor.class));
			// setClickable(false) stops clicks from reaching onClick even though the listener
			// stays attached, and the alpha drops to the style's disabled value as the visual cue.
			_buttonDoctor.setAlpha(_buttonDoctor.isClickable() ? 1f : Styles.disabledButtonAlpha());
		}
		if (_buttonPrescription != null)
		{
			_buttonPrescription.setClickable(_eventContainer.getSelectCommand().canExecute(ContainerEventPrescription.class));
			_buttonPrescription.setAlpha(_buttonPrescription.isClickable() ? 1f : Styles.disabledButtonAlpha());
		}
		if (_buttonGeneral != null)
		{
			_buttonGeneral.setClickable(_eventContainer.getSelectCommand().canExecute(ContainerEventGeneral.class));
			_buttonGeneral.setAlpha(_buttonGeneral.isClickable() ? 1f : Styles.disabledButtonAlpha());
		}
		if (_buttonInjection != null)
		{
			_buttonInjection.setClickable(_eventContainer.getSelectCommand().canExecute(ContainerEventInjection.class));
			_buttonInjection.setAlpha(_buttonInjection.isClickable() ? 1f : Styles.disabledButtonAlpha());
		}
	}
	
	//#endregion
	
	//#region onclick event handler
	
	@Override
	public void onClick(View button) 
	{
		// Buttons are matched by identity against the four fields; any other view falls through
		// with no select call here.
		super.onClick(button);
		//call select command
		if (button == _buttonDoctor)
		{
			_eventContainer.getSelectCommand().execute(withStart(new ContainerEventDoctor()));
		}
		else if (button == _buttonPrescription)
		{
			_eventContainer.getSelectCommand().execute(withStart(new ContainerEventPrescription()));
		}
		else if (button == _buttonGeneral)
		{
			_eventContainer.getSelectCommand().execute(withStart(new ContainerEventGeneral()));
		}
		else if (button == _buttonInjection)
		{
			_eventContainer.getSelectCommand().execute(withStart(new ContainerEventInjection()));
		}
	}
	
	//#endregion
	
	//#region load / hide
	
	@Override
	public void load() 
	{
		super.load();
		getNavigationView().getTitleLabel().setText(R.string.EventNavigationTitle);
		// Registers this template as the command's listener only while it is shown; hide sets it
		// back to null.
		_eventContainer.getSelectCommand().setListener(this);
	}
	
	@Override
	public void hide() 
	{
		super.hide();
		_eventContainer.getSelectCommand().setListener(null);
	}
	
	//#endregion
	
	//#region view controls
	
	@Override
	protected void loadView()
	{
		super.loadView();
		// _scrollView and _scrollContentView are created by super.loadView, so that call has to
		// come first.
		_scrollView.setBackgroundColor(Styles.colorLightestBlue());
		//user view
		_userView = new UserView(this.getContext(), _eventContainer.getUser());
		_userView.show();
		LinearLayout.LayoutParams userViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		userViewParams.topMargin = Styles.marginDefaultHalf();
		userViewParams.leftMargin = Styles.marginSmall();
		_scrollContentView.addView(_userView, userViewParams);
		//buttons view
		_buttonsView = new RelativeLayout(this.getContext());
		//add buttons
		_buttonDoctor = addButtonWithImageName(R.drawable.button_new_doc_date, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
		// Doctor sits top-left, prescription top-right, general bottom-left and injection
		// bottom-right of the grid.
		_buttonPrescription = addButtonWithImageName(R.drawable.button_my_prescription, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);
		_buttonGeneral = addButtonWithImageName(R.drawable.button_new_date, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The grid's size, computed next, is doctor width plus prescription width by doctor height
		// plus general height; two 200×150 bitmaps per row give 400×300 pixels, so all buttons
		// must already be added for their params to exist.
		_buttonInjection = addButtonWithImageName(R.drawable.button_new_injection, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM);
		//add buttons view to scroll view
		LinearLayout.LayoutParams buttonsViewParams = new LinearLayout.LayoutParams(
				_buttonDoctor.getLayoutParams().width + _buttonPrescription.getLayoutParams().width,
				_buttonDoctor.getLayoutParams().height + _buttonGeneral.getLayoutParams().height);
		buttonsViewParams.topMargin = Styles.marginSmall();
		_scrollContentView.addView(_buttonsView,buttonsViewParams);
	}
	
	//#endregion
	
	//#region private methods
	
	/**
	 * The typed event starts where the chooser does (the day or month it was opened on).
	 */
	private ContainerEvent withStart(ContainerEvent event)
	{
		// Copies the chooser's start onto the new event before it is passed to the select command.
		event.setStartsOn(_eventContainer.getStartsOn());
		return event;
	}
	
	/**
	 * Loads the drawable as a bitmap (the cast fails for any other drawable type), sizes the view
	 * to the bitmap's pixel width and height, and adds it to _buttonsView, which must already
	 * exist.
	 */
	private ImageView addButtonWithImageName(int imageResId, int alignHorizontal, int alignVertical)
	{
		//load image drawable
		BitmapDrawable buttonDrawable = (BitmapDrawable) this.getContext().getResources().getDrawable(imageResId);
		//create image view
		ImageView buttonView = new ImageView(this.getContext());
		buttonView.setImageDrawable(buttonDrawable);
		// This template handles the clicks, so onClick is where each button is told apart.
		buttonView.setOnClickListener(this);
		//add image view to view 
		RelativeLayout.LayoutParams buttonViewParams = new RelativeLayout.LayoutParams(buttonDrawable.getBitmap().getWidth(), buttonDrawable.getBitmap().getHeight());
		// The align arguments are RelativeLayout rule verbs; a value of 0 or less adds no rule for
		// that axis.
		if (alignHorizontal > 0)
			buttonViewParams.addRule(alignHorizontal);
		if (alignVertical > 0)
			buttonViewParams.addRule(alignVertical);
		_buttonsView.addView(buttonView, buttonViewParams);
		return buttonView;
	}
	
	//#endregion
}
