/*
 * Shows a bar of five navigation image buttons and enables each one only when the container at
 * index 0 of the model's opened-containers list can run its command: the home command, or the
 * select command for one container class. A click runs that same command with the same argument.
 * load registers this view as a listener on the opened-containers stack and hide removes it. Every
 * push, pop, pop-to or clear on the stack then recomputes the button states. The constructor
 * builds the buttons before the first updateState, since updateState dereferences them.
 */
package com.alsator.p628.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerDiary;
import com.alsator.p628.valueObjects.ContainerLegal;
import com.alsator.p628.valueObjects.ContainerPrescription;
import com.alsator.p628.valueObjects.ContainerService;
import com.alsator.p628.valueObjects.ObservableStack;

import java.util.ArrayList;

public class TabView extends BaseView implements View.OnClickListener, ObservableStack.IObservableStackListener<ContainerBase>
{	
	/**
	 * The navigation buttons, created in loadView in left-to-right order: home, diary,
	 * prescriptions, service, imprint.
	 */
	private ImageButton _homeButton;
	private ImageButton _diaryButton;
	private ImageButton _prescriptionsButton;
	private ImageButton _serviceButton;
	private ImageButton _imprintButton;
	/**
	 * Horizontal row centered in this view that holds the buttons; createButtonWithResourceId
	 * appends to it, so it must exist before any button is created.
	 */
	private LinearLayout _buttonsView;
	
	public TabView(Context context)
	{
		super(context);
		
		// load view
		loadView();
		
		// update state
		updateState();
	}	

	// =============================================================
	// private methods
	
	private void updateState()
	{
		// get container
		ContainerBase container = getCommandsContainer();
		
		// no opened container: nothing can be executed
		if (container == null)
		{
			// With no opened container every button is disabled, so each one shows the second
			// image of its StateListDrawable.
			_homeButton.setEnabled(false);
			_diaryButton.setEnabled(false);
			_prescriptionsButton.setEnabled(false);
			_serviceButton.setEnabled(false);
			_imprintButton.setEnabled(false);
			return;
		}
		
		// set enabled state
		_homeButton.setEnabled(container.getHomeCommand().canExecute(null));
		// Each button asks canExecute with the same argument that onClick later passes to execute,
		// so the enabled state and the click act on the same target.
		_diaryButton.setEnabled(container.getSelectCommand().canExecute(ContainerDiary.class));
		_prescriptionsButton.setEnabled(container.getSelectCommand().canExecute(ContainerPrescription.class));
		_serviceButton.setEnabled(container.getSelectCommand().canExecute(ContainerService.class));
		_imprintButton.setEnabled(container.getSelectCommand().canExecute(ContainerLegal.class));
	}
	
	@Override
	public void onClick(View button)
	{
		// get commands container
		ContainerBase container = getCommandsContainer();
		
		// Without an opened container there is no command to run, so the click is ignored.
		if (container == null)
			return;
		
		// home
		if (button == _homeButton)
			container.getHomeCommand().execute(null);
		
		// diary
		else if (button == _diaryButton)
			container.getSelectCommand().execute(ContainerDiary.class);
		
		// prescriptions
		else if (button == _prescriptionsButton)
			container.getSelectCommand().execute(ContainerPrescription.class);
		
		// service
		else if (button == _serviceButton)
			container.getSelectCommand().execute(ContainerService.class);
		
		// imprint
		else if (button == _imprintButton)
			container.getSelectCommand().execute(ContainerLegal.class);
	}
	
	/**
	 * Commands always come from the element at index 0 of the opened-containers list; an empty
	 * list yields null, which updateState and onClick both treat as nothing executable.
	 */
	private ContainerBase getCommandsContainer()
	{
		// get commands container for states update
		return (_model.getOpenedContainers().size() > 0 ? _model.getOpenedContainers().get(0) : null);
	}
	
	// =============================================================
	// public methods
		
	@Override
	public void load()
	{
		// call super
		super.load();
		
		// add listener
		_model.getOpenedContainers().addListener(this);
				
		// update state
		updateState();
	}

	/**
	 * Unregisters from the stack so later stack changes no longer update the buttons; load
	 * registers again and refreshes the state.
	 */
	@Override
	public void hide()
	{
		// call super
		super.hide();
		
		// remove listener
		_model.getOpenedContainers().removeListener(this);
	}

	// =============================================================
	// BaseView implementation

	@Override
	protected void loadView()
	{
		// This view fills its parent's width and wraps its height, and the button row is centered
		// inside it.
		super.loadView();

		// set layout params
		this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// set background
		this.setBackgroundResource(R.drawable.bg_tab_view);
		
		// create layout params for buttons
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// create buttons
		_buttonsView = new LinearLayout(getContext());
		_buttonsView.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(_buttonsView, layoutParams);
		
		// Each call appends a button to _buttonsView, so the order of these calls is the on-screen
		// order.
		_homeButton = createButtonWithResourceId(R.drawable.button_navi_home, R.drawable.button_navi_home_selected);
		_diaryButton = createButtonWithResourceId(R.drawable.button_navi_diary, R.drawable.button_navi_diary_selected);
		_prescriptionsButton = createButtonWithResourceId(R.drawable.button_navi_prescription, R.drawable.button_navi_prescription_selected);	
		_serviceButton = createButtonWithResourceId(R.drawable.button_navi_service, R.drawable.button_navi_service_selected);
		_imprintButton = createButtonWithResourceId(R.drawable.button_navi_imprint, R.drawable.button_navi_imprint_selected);
	}
	
	/**
	 * Builds a transparent, padding-free ImageButton that reports clicks to onClick. It shows the
	 * first drawable while enabled and the second in any other state, and it is appended to
	 * _buttonsView.
	 */
	private ImageButton createButtonWithResourceId(int activeResourceId, int inactiveResourceId)
	{
		// create new button
		ImageButton button = new ImageButton(getContext());
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setPadding(0, 0, 0, 0);
		button.setOnClickListener(this);
		
		// create state list drawable
		StateListDrawable states = new StateListDrawable();
		
		// add states
		states.addState(new int[]{ android.R.attr.state_enabled }, getContext().getResources().getDrawable(activeResourceId));
		// An empty state set matches every state, so it must come after the enabled entry:
		// StateListDrawable picks the first entry that matches, and with the order reversed the
		// enabled image would never show.
		states.addState(new int[0], getContext().getResources().getDrawable(inactiveResourceId));
	
		// set image in button
		button.setImageDrawable(states);
		
		// add button to parent view
		_buttonsView.addView(button, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// return button
		return button;
	}

	// =============================================================
	// IObservableStackListener

	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object)
	{
		// Any stack change can change which container is at index 0, so each of the four callbacks
		// just recomputes the button states.
		updateState();
	}

	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object)
	{
		updateState();
	}

	@Override
	public void stackDidPopToObject(ObservableStack<ContainerBase> stack, ContainerBase object, ArrayList<ContainerBase> removedObjects)
	{
		updateState();
	}

	@Override
	public void stackDidClear(ObservableStack<ContainerBase> stack)
	{
		updateState();
	}
}
