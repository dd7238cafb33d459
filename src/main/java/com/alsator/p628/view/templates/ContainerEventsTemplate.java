package com.alsator.p628.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerEvent;
import com.alsator.p628.valueObjects.ContainerEvents;
import com.alsator.p628.view.styles.Styles;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * Event list for one day, with a date bar to step back or forward a day and a button to create an
 * event.
 */
public class ContainerEventsTemplate extends ContainerFolderTemplate
{
	//#region member vars
	
	private ContainerEvents _containerEvents;
	private SimpleDateFormat _dateFormatter;
	private TextView _emptyLabel;
	private TextView _buttonCreate;
	private TextView _dateLabel;
	private ImageView _previousDayButton;
	private ImageView _nextDayButton;
	
	//#endregion
	
	//#region constructor
	
	public ContainerEventsTemplate(ContainerBase container, Context context)
	{
		super(container, context);
		// _containerEvents must be set before loadView() and updateState() read it; the base
		// constructor only loads views for its own exact class.
		_containerEvents = (ContainerEvents) container;
		//init non-visual components
		_dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		//load view
		loadView();
		viewDidLoad();
	}
	
	//#endregion
	
	//#region overriden protected methods
	
	@Override
	protected void updateState()
	{
		super.updateState();
		// The empty label and create button are rebuilt on every update, so updateState() alone
		// refreshes the list after a day change.
		setViewLayout();
		_dateLabel.setText(_dateFormatter.format(_containerEvents.getDay()));
	}
	
	//#endregion
	
	//#region onclick event handler
	
	@Override
	public void onClick(View button) 
	{
		super.onClick(button);
		//create button clicked
		if (button == _buttonCreate)
		{
			//call create command
			_containerEvents.getCreateCommand().execute(null);
		}
		//show previous / next day
		else
		{
			// Any click that is neither the create button nor the previous-day button moves one
			// day forward.
			int dayStep = 1;
			if (button == _previousDayButton)
			{
				dayStep = -1;
			}
			Date day = _containerEvents.getDay();
			// Stepped as calendar days, as a day the clocks change on has 23 or 25 hours; adding
			// 24 hours would land an hour beside midnight.
			Date newDate = new LocalDate(day.getTime()).plusDays(dayStep).toDate();
			_containerEvents.setDay(newDate);
			// Redraws the date label and list for the new day.
			updateState();
		}
	}
	
	//#endregion
	
	//#region load / hide
	
	@Override
	public void load()
	{
		super.load();
		getNavigationView().getTitleLabel().setText(R.string.ContainerEventsNavigationTitle);
		//create button
		if (_buttonCreate.getParent() != null)
			((ViewGroup)_buttonCreate.getParent()).removeView(_buttonCreate);
		_buttonCreate = addButton(R.string.ContainerEventsAddEvent);
		//register listener
		_containerEvents.getSelectCommand().setListener(this);
	}
	
	//#endregion
	
	//#region view controls
	
	@Override
	protected void loadView()
	{
		super.loadView();
		//create date layout
		RelativeLayout dateLayout = new RelativeLayout(this.getContext());
		dateLayout.setBackgroundColor(Styles.colorBlue());
		dateLayout.setId(Styles.getUniqueId());
		LinearLayout.LayoutParams dateLayoutParams  = new LinearLayout.LayoutParams(
				Styles.screenWidth() - Styles.marginDefault(), Styles.itemHeightDefault());
		dateLayoutParams.topMargin = Styles.marginDefault();
		//put date layout into view
		_scrollContentView.addView(dateLayout, dateLayoutParams);
		//create date label
		_dateLabel = new TextView(this.getContext());
		_dateLabel.setGravity(Gravity.CENTER);
		_dateLabel.setTextColor(Styles.colorWhite());
		_dateLabel.setTypeface(Styles.fontLight());
		_dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeMedium());
		_dateLabel.setEnabled(true);
		_dateLabel.setActivated(true);
		//put date label into date layout
		RelativeLayout.LayoutParams dateLabelParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		dateLabelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		dateLayout.addView(_dateLabel, dateLabelParams);
		//previous button
		_previousDayButton = new ImageView(this.getContext());
		_previousDayButton.setImageResource(R.drawable.icon_calender_arrow_left);
		_previousDayButton.setOnClickListener(this);
		//put previous button into date layout
		RelativeLayout.LayoutParams previousButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		previousButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		previousButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		previousButtonParams.leftMargin = 0;
		dateLayout.addView(_previousDayButton, previousButtonParams);
		//next button
		_nextDayButton = new ImageView(this.getContext());
		_nextDayButton.setImageResource(R.drawable.icon_calender_arrow_right);
		_nextDayButton.setOnClickListener(this);
		//put next button into date layout
		RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nextButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		nextButtonParams.rightMargin = 0;
		dateLayout.addView(_nextDayButton, nextButtonParams);
	}
	
	//#region private methods
	
	private void setViewLayout()
	{
		if (_emptyLabel != null && _emptyLabel.getParent() != null)
			((ViewGroup)_emptyLabel.getParent()).removeView(_emptyLabel);
		//add label if no child events exist
		ContainerEvent[] sortedChildren = getSortedChildren();
		// The label appears both when the container has no child list (null) and when the list is
		// empty.
		if (sortedChildren == null || sortedChildren.length <= 0)
		{
			_emptyLabel = addText(R.string.ContainerEventsNoEvents);
			_emptyLabel.setBackgroundColor(Color.TRANSPARENT);
		}
		//remove old button
		if (_buttonCreate != null && _buttonCreate.getParent() != null)
		{
			((ViewGroup)_buttonCreate.getParent()).removeView(_buttonCreate);
		}
		//add new button
		_buttonCreate = addButton(R.string.ContainerEventsAddEvent, R.drawable.bg_button);
	}
	
	//#endregion
	
	@Override
	public void hide() 
	{
		super.hide();
		_containerEvents.getSelectCommand().setListener(null);
	}
	
	//#endregion
	
	//#region overriden / protected methods
	
	@Override
	protected int marginBeforeView(View view)
	{
		// Both margins are non-negative, so layoutChildren never inserts separators in this list.
		return Styles.marginDefaultHalf();
	}
	
	@Override
	protected int marginAfterView(View view)
	{
		return Styles.marginMinimal();
	}
	
	@Override
	protected ContainerEvent[] getSortedChildren()
	{
		if (_containerEvents.getChildren() != null)
		{
			//create list containing child events
			ArrayList<ContainerEvent> events = new ArrayList<ContainerEvent>();
			for (ContainerBase child : _containerEvents.getChildren())
			{
				events.add((ContainerEvent)child);
			}
			//sort events list
			Collections.sort(events, new Comparator<ContainerEvent>() 
			{
			    public int compare(ContainerEvent e1, ContainerEvent e2) 
			    {
			        return e1.getStartsOn().compareTo(e2.getStartsOn());
			    }
			});
			//create sorted children array
			return events.toArray(new ContainerEvent[0]);
		}
		// null means no children list; callers treat it like an empty list.
		return null;
	}
	
	//#endregion
}
