/*
 * Builds and runs a month calendar screen for a ContainerCalendar. The screen has a header with
 * the month name, two arrow buttons and weekday initials starting on Monday, then a strip of month
 * grids that scrolls sideways, a four-entry legend and a create button. The container's month is
 * the one shared state: arrows, swipes and the pages shown all follow it. The strip holds one page
 * per month, built in the order previous, current, next by createViewForDate. loadView, called
 * from the constructor, must run before load, because updateState and updateMonths use the views
 * it creates. Each month change sets the container's month first, then refreshes the header and
 * rebuilds the pages.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsator.p628.MainActivity;
import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerCalendar;
import com.alsator.p628.valueObjects.ContainerEvent;
import com.alsator.p628.valueObjects.ContainerEvents;
import com.alsator.p628.view.styles.Styles;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;

/**
 * Acts as the touch listener of the month strip, so it can snap swipes to whole pages; clicks on
 * arrows, day cells and the create button come through onClick.
 */
public class ContainerCalendarTemplate extends ContainerBaseTemplate implements View.OnTouchListener {
    private RelativeLayout _nextMonthView;
    private RelativeLayout _previousMonthView;
    private RelativeLayout _currentMonthView;
    private HorizontalScrollView _calendarScrollView;
    private LinearLayout _calendarScrollContentView;
    private TextView _dateLabel;
    private ImageView _previousMonthButton;
    private ImageView _nextMonthButton;
    /**
     * Index of the current month's page within the strip. updateMonths sets it to 1 when a
     * previous page exists and to 0 when none does; both scroll targets and swipe handling
     * multiply it by the page width.
     */
    private int _currentPageIndex;
    /**
     * Strip scroll offset saved at ACTION_DOWN; on ACTION_UP it is the reference for measuring the
     * swipe distance.
     */
    private int _scrollX;
    /**
     * The same container object the base class received, cast once so calendar members such as
     * getMonth and getDays can be reached directly.
     */
    private ContainerCalendar _calendarContainer;
    private TextView _buttonCreate;
    /**
     * Formats the header as full month name plus four-digit year, using the default locale, for
     * example "March 2024".
     */
    private SimpleDateFormat _dateFormatter;

    public ContainerCalendarTemplate(Context context) {
        super(context);
    }
    /**
     * The container must be a ContainerCalendar, or the cast throws ClassCastException. The
     * formatter is created before loadView, although only updateState reads it.
     */
    public ContainerCalendarTemplate(ContainerBase container, Context context) {
        super(container,context);

        _calendarContainer = (ContainerCalendar) container;
        _dateFormatter = new SimpleDateFormat("MMMM yyyy");
        loadView();
        viewDidLoad();
    }

    /**
     * Refreshes the header from the container's month and sets the create button's enabled state,
     * dimming it when the command cannot execute. It does not touch the month pages; callers pair
     * it with updateMonths.
     */
    public void updateState() {
        super.updateState();
        _dateLabel.setText(_dateFormatter.format(_calendarContainer.getMonth()));
        _previousMonthButton.setActivated(isPreviousMonthAvailable());
        _nextMonthButton.setActivated(isNextMonthAvailable());
        _buttonCreate.setEnabled(_calendarContainer.getCreateCommand().canExecute(null));
        // Alpha follows the enabled flag just set, so the fade always matches canExecute(null).
        _buttonCreate.setAlpha(_buttonCreate.isEnabled() ? 1.0f : Styles.disabledButtonAlpha());
    }

    /**
     * The month is read into a Calendar before the branch, so each arrow shifts it by exactly one
     * calendar month. Day cells are recognised by their non-null tag, which only numbered cells
     * receive.
     */
    public void onClick(View view) {
        super.onClick(view);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(_calendarContainer.getMonth());

        if (view == _previousMonthButton) {
            // The scroll toward page 0 starts before the pages are rebuilt. The Runnable posted by
            // updateMonths then moves the in-flight offset onto the new layout, where the old
            // previous page is the new current one.
            _calendarScrollView.smoothScrollTo(0, 0);
            calendar.add(Calendar.MONTH,-1);
            _calendarContainer.setMonth(calendar.getTime());
            updateState();
            updateMonths();

        } else if (view == _nextMonthButton) {
            // The target is one page past the current one, which is the old next page. After the
            // rebuild, that page becomes the current page at index 1.
            _calendarScrollView.smoothScrollTo((_currentPageIndex + 1) * _currentMonthView.getWidth(), 0);
            calendar.add(Calendar.MONTH,+1);
            _calendarContainer.setMonth(calendar.getTime());
            updateState();
            updateMonths();

        } else if (view == _buttonCreate) {
            _calendarContainer.getCreateCommand().execute(null);

        } else if (view.getTag() != null) {
            // The tag holds whole seconds since the epoch, so it is multiplied back to
            // milliseconds. Any sub-second part of the original instant is lost.
            Date date = new Date(((Integer) view.getTag()) * 1000L);
            for (ContainerEvents containerEvents : _calendarContainer.getDays()) {
                // Matching uses Date.equals, so a day is selected only when its getDay() is
                // exactly this instant, to the millisecond. The loop stops at the first match, and
                // nothing happens when no day matches.
                if (containerEvents.getDay().equals(date)) {
                    _calendarContainer.getSelectCommand().execute(containerEvents);
                    break;
                }
            }
        }
    }

    /**
     * Treats the argument as a 1-based day number and indexes getDays() with it. Day 5 reads list
     * position 4, and any number above the list size gives null. Callers pass only positive days,
     * and the result is checked against the cell's date before use.
     */
    private ContainerEvents getDayForDayNumber(Object object) {
        if ((Integer)object > _calendarContainer.getDays().size()) {
            return null;
        } else {
            return _calendarContainer.getDays().get((Integer)object - 1);
        }
    }

    /**
     * Removes all three month pages from the strip and rebuilds them around the container's month.
     * Pages are appended in the order created, so the previous page sits at index 0, the current
     * page next, and then the next page.
     */
    private void updateMonths() {
        if (_previousMonthView != null && _previousMonthView.getParent() != null) {
            ((ViewGroup)_previousMonthView.getParent()).removeView(_previousMonthView);
        }
        _previousMonthView = null;
        if (_currentMonthView != null && _currentMonthView.getParent() != null) {
            ((ViewGroup)_currentMonthView.getParent()).removeView(_currentMonthView);
        }
        _currentMonthView = null;
        if (_nextMonthView != null &&_nextMonthView.getParent() != null) {
            ((ViewGroup)_nextMonthView.getParent()).removeView(_nextMonthView);
        }
        _nextMonthView = null;

        // isPreviousMonthAvailable currently returns true, so the previous page is always built
        // and _currentPageIndex always ends as 1.
        if (isPreviousMonthAvailable()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(_calendarContainer.getMonth());
            calendar.add(Calendar.MONTH,-1);
            _previousMonthView = createViewForDate(calendar.getTime());
        }

        _currentMonthView = createViewForDate(_calendarContainer.getMonth());
        if (_previousMonthView != null) {
            _currentPageIndex = 1;
        } else {
            _currentPageIndex = 0;
        }

        // Posted so it runs after the new pages are added, with the strip still at the old offset.
        // It moves that offset onto the same content in the new layout, then animates to the
        // current page.
        _calendarScrollView.post(new Runnable() {
            public void run() {
                int scrollX = _calendarScrollView.getScrollX();
                // diffX is how far the old offset lies past one page width. Example with 300 px
                // pages: after "next", an offset of 450 gives diffX 150, so it jumps to 150 and
                // animates to 300. After "previous", an offset of 150 gives diffX -150, so it
                // jumps to 300+150=450 and animates to 300.
                int diffX = scrollX - _currentMonthView.getWidth();
                if (diffX > 0) {
                    _calendarScrollView.scrollTo(diffX, 0);
                    _calendarScrollView.smoothScrollTo(_currentPageIndex * _currentMonthView.getWidth(), 0);
                } else if (diffX < 0) {
                    _calendarScrollView.scrollTo(_currentPageIndex * _currentMonthView.getWidth() - diffX, 0);
                    _calendarScrollView.smoothScrollTo(_currentPageIndex * _currentMonthView.getWidth(), 0);
                } else {
                    _calendarScrollView.scrollTo(_currentPageIndex * _currentMonthView.getWidth(), 0);
                }
            }
        });

        // Built after the Runnable is posted but before it runs, so the next page is already in
        // the strip when the offset is adjusted.
        if (isNextMonthAvailable()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(_calendarContainer.getMonth());
            calendar.add(Calendar.MONTH,+1);
            _nextMonthView = createViewForDate(calendar.getTime());
        }
    }

    /**
     * Both availability checks return true, so neither arrow is ever shown as inactive by
     * updateState, and both neighbouring pages are always built.
     */
    private boolean isPreviousMonthAvailable() {
        return true;
    }

    private boolean isNextMonthAvailable() {
        return true;
    }

    protected RelativeLayout.LayoutParams measureViewWithMaxWidth(View view, int maxWidth) {
        // The width is forced to maxWidth. The height is UNSPECIFIED, so it is the view's natural
        // height. The view's existing layout params are replaced.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        // The params returned are the object just set on the view, so callers can change its width
        // and margins before adding the view.
        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setLayoutParams(layoutParams);
        return layoutParams;
    }

    /**
     * Sets the navigation title, then fills the header and builds the month pages. It relies on
     * loadView having created those views.
     */
    public void load() {
        super.load();
        getNavigationView().getTitleLabel().setText(R.string.CalendarNavigationTitle);
        updateState();
        updateMonths();
    }

    /**
     * Adds, from top to bottom: the header, the month strip, the legend, the create button and a
     * bottom spacer of marginDefault height. The order of these addView calls is the order on
     * screen.
     */
    protected void loadView() {
        super.loadView();
        _scrollView.setBackgroundColor(Styles.colorLightestBlue());

        View view = createHeaderView();

        // Detaching an existing strip keeps a repeated loadView from leaving two strips in
        // _scrollContentView.
        if (_calendarScrollView != null && _calendarScrollView.getParent() != null) {
            ((ViewGroup)_calendarScrollView.getParent()).removeView(_calendarScrollView);
        }
        _calendarScrollView = new HorizontalScrollView(getContext());
		// The height is six day-cell rows. Each cell side is the usable width divided by 7 with
		// integer division, then times 6; for example, 700 px usable gives 100*6 = 600 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (Styles.screenWidth() - Styles.marginDefaultHalf() * 2 - Styles.marginMinimal() * 2) / 7  * 6);
        layoutParams.leftMargin = Styles.marginDefaultHalf();
        layoutParams.rightMargin = Styles.marginDefaultHalf();
        _calendarScrollView.setBackgroundColor(Styles.colorBlue());
        _calendarScrollView.setPadding(Styles.marginMinimal(), 0, Styles.marginMinimal(), Styles.marginMinimal());
        _calendarScrollView.setOnTouchListener(this);
        _calendarScrollView.setHorizontalScrollBarEnabled(false);
        _scrollContentView.addView(_calendarScrollView, layoutParams);

        if (_calendarScrollContentView != null && _calendarScrollContentView.getParent() != null) {
            ((ViewGroup)_calendarScrollContentView.getParent()).removeView(_calendarScrollContentView);
        }
        _calendarScrollContentView = new LinearLayout(getContext());
        _calendarScrollContentView.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        _calendarScrollContentView.setBackgroundColor(Styles.colorLighterBlue());
        // The inner row wraps its content, so its width grows with each month page added and sets
        // how far the strip can scroll.
        _calendarScrollView.addView(_calendarScrollContentView, layoutParams1);

        view = createCaptionView();
        _buttonCreate = addButton(R.string.CalendarCreate);
        // A plain empty View is used as a spacer below the create button.
        view = new View(getContext());
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Styles.marginDefault());
        _scrollContentView.addView(view, layoutParams);
    }

    /**
     * Builds the blue header box: the month label centred between the arrow buttons, and below
     * them a row of weekday initials. It returns the inner RelativeLayout that holds the label and
     * arrows.
     */
    private View createHeaderView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Styles.colorBlue());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Styles.marginDefault();
        layoutParams.leftMargin = Styles.marginDefaultHalf();
        layoutParams.rightMargin = Styles.marginDefaultHalf();
        _scrollContentView.addView(layout, layoutParams);

        RelativeLayout view = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(view, layoutParams1);

        _dateLabel = new TextView(getContext());
        _dateLabel.setBackgroundColor(Color.TRANSPARENT);
        _dateLabel.setTextColor(Styles.colorWhite());
        _dateLabel.setTypeface(Styles.fontLight());
        _dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeMedium());
        _dateLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.addView(_dateLabel, layoutParams2);

        _previousMonthButton = new ImageView(getContext());
        _previousMonthButton.setImageResource(R.drawable.icon_calender_arrow_left);
        _previousMonthButton.setOnClickListener(this);
        _previousMonthButton.setBackgroundColor(Color.TRANSPARENT);
        layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        view.addView(_previousMonthButton, layoutParams2);

        _nextMonthButton = new ImageView(getContext());
        _nextMonthButton.setImageResource(R.drawable.icon_calender_arrow_right);
        _nextMonthButton.setOnClickListener(this);
        _nextMonthButton.setBackgroundColor(Color.TRANSPARENT);
        layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        view.addView(_nextMonthButton, layoutParams2);

        Calendar calendar = Calendar.getInstance();
        int minX = 0;
        // Uses the same cell width as createViewForDate, so each weekday initial lines up with its
        // column of days.
        int buttonWidth = (Styles.screenWidth() - Styles.marginDefaultHalf() * 2- Styles.marginMinimal() * 2) / calendar.getActualMaximum(Calendar.DAY_OF_WEEK);

        DateFormatSymbols dfs = new DateFormatSymbols();
        // Reorder the weekday names so the week starts on Monday
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(dfs.getShortWeekdays()));
        // getShortWeekdays is indexed by Calendar.SUNDAY=1 to SATURDAY=7, so slot 0 is dropped
        // first. Then Sunday, now first, is moved to the end, giving Monday to Sunday.
        list.remove(0);
		String sonntag = list.get(0);
		list.remove(0);
		list.add(sonntag);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setBackgroundColor(Styles.colorLighterBlue());
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Styles.marginMinimal();
        layoutParams.rightMargin = Styles.marginMinimal();
		int minY = 0;
        for (int i = 0; i < calendar.getActualMaximum(Calendar.DAY_OF_WEEK); i++) {
            minX = i * buttonWidth;
            TextView label = new TextView(getContext());
            label.setBackgroundColor(Color.TRANSPARENT);
            label.setTextColor(Styles.colorBlue());
			label.setText(list.get(i).substring(0,1));
            label.setSingleLine();
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeSmall());
            label.setTypeface(Styles.fontLight());
            label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // The helper fixes each label to the cell width and keeps its natural text height. The
            // width is then set again on the same params, and the label is placed by left margin
            // at column i.
            RelativeLayout.LayoutParams layoutParams3 = measureViewWithMaxWidth(label, buttonWidth);
            layoutParams3.width = buttonWidth;
            layoutParams3.leftMargin = minX;
            layoutParams3.topMargin = minY;
            relativeLayout.addView(label, layoutParams3);
        }
        layout.addView(relativeLayout, layoutParams);
        return view;
    }

    /**
     * Builds one month page as a grid of square cells and appends it to the strip. Cells are
     * numbered column by column, each with a row count; cells before the first day or after the
     * last stay blank. A numbered cell gets its day number, a tag in epoch seconds, a ring if it
     * is today, and one icon per event type for the shown month's days.
     */
    private RelativeLayout createViewForDate(Date date) {
        RelativeLayout view = new RelativeLayout(getContext());

        LocalDate localDate = new LocalDate(date.getTime());
        LocalDate firstLocalDate = new LocalDate(localDate.getYear(), localDate.getMonthOfYear(), 1);
        LocalDate lastLocalDate = firstLocalDate.plusMonths(1).plusDays(-1);
        // Joda numbers Monday as 1 and Sunday as 7, so this gives 0 to 6 blank cells before day 1.
        int firstIndex = firstLocalDate.getDayOfWeek() - 1; // Monday-based index starting at 0; Joda's day of week starts at 1
        if (firstIndex < 0) {
            firstIndex = 6;
        }
        // Day of month of the last day, which is the number of days in the month, for example 31.
        int lastIndex = lastLocalDate.getDayOfMonth();

        Calendar calendar = Calendar.getInstance();
        // Rows needed for the blank lead-in plus all days. Example: 31 days starting on Wednesday
        // (firstIndex 2) gives ceil(33/7) = 5 rows; at most 6, which matches the strip height.
        int rowCount = (int) Math.ceil((lastIndex + firstIndex) / (float)calendar.getActualMaximum(Calendar.DAY_OF_WEEK));
        int buttonWidth = (Styles.screenWidth() - Styles.marginDefaultHalf() * 2 - Styles.marginMinimal() * 2) / calendar.getActualMaximum(Calendar.DAY_OF_WEEK);

        for (int j = 0; j < calendar.getActualMaximum(Calendar.DAY_OF_WEEK); j++) {
            int minX = j * buttonWidth;
            for (int k = 0; k < rowCount; k++) {

                // Row-major position in the 7-wide grid, counting from 1. In the Wednesday
                // example, row 0, column 2 gives index 3 and dayIndex 1; indexes up to firstIndex
                // give dayIndex 0 or less, which are blank.
                int index = k * 7 + j + 1;
                int dayIndex = index - firstIndex;

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
                layoutParams.leftMargin = minX;
                layoutParams.topMargin = k * buttonWidth;
                final RelativeLayout buttonFrame = new RelativeLayout(getContext());
                TextView button = new TextView(getContext());
                button.setTypeface(Styles.fontRegular());
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeSmall());
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setTextColor(Styles.colorGrayDark());
                button.setOnClickListener(this);
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                buttonFrame.addView(button, layoutParams2);
                view.addView(buttonFrame, layoutParams);

                // The calendar date of this cell. For blank cells it falls in the month before or
                // after, but it is only used inside the checks for numbered cells.
                LocalDate ldate = firstLocalDate.plusDays(dayIndex - 1);

                // Only a numbered cell gets the ring; blank cells stand for days of the months beside.
                if (index > firstIndex && dayIndex <= lastIndex && new LocalDate().equals(ldate)) {
                    // Draw a circle around today's date
                    Bitmap bitmap = Bitmap.createBitmap(buttonWidth, buttonWidth, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
					paint.setColor(Styles.colorGrayLight());
                    paint.setStrokeWidth(Styles.marginMinimal());
                    paint.setStyle(Paint.Style.STROKE);
                    // The ring's radius is buttonWidth/2.7, a little inside the cell edge. A 100
                    // px cell gives a radius of about 37 px around the centre (50, 50).
                    canvas.drawCircle(buttonWidth / 2, buttonWidth / 2, buttonWidth / 2.7f, paint);

                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                    button.setBackgroundDrawable(drawable);
                    button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                }

                if (index > firstIndex && dayIndex <= lastIndex) {
                    button.setText(String.valueOf(dayIndex));
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTime(date);
                    calendar1.set(Calendar.DAY_OF_MONTH, dayIndex);
                    // The stored instant keeps the time of day of the date passed in, with only
                    // the day of month replaced. onClick compares it with getDay() at that
                    // precision.
                    button.setTag((int)(calendar1.getTimeInMillis() / 1000L));
                    // Looked up by day number alone; the date check on the next condition rejects
                    // a day that does not belong to this page.
                    ContainerEvents containerEvents = getDayForDayNumber(dayIndex);
                    ArrayList<Object> alreadyAddedEventsTypes = new ArrayList<Object>();
                    // The days are those of the shown month; the pages beside it get none of its markers.
                    if (containerEvents != null && ldate.equals(new LocalDate(containerEvents.getDay())) && containerEvents.getChildren().length > 0) {
                        // One icon per event type
                        for (int l = 0; l < containerEvents.getChildren().length; l++) {
                            ContainerEvent containerEvent = (ContainerEvent)containerEvents.getChildren()[l];
                            Integer imageResourceId = Styles.iconForEvent(containerEvent);
                            // Events with no icon are skipped, and each event class is drawn at
                            // most once per cell, even if several events share it.
                            if (imageResourceId != null && !alreadyAddedEventsTypes.contains(containerEvent.getClass())) {
                                ImageView imageView = new ImageView(getContext());
                                imageView.setImageResource(imageResourceId);
                                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                // The first icon starts at the ring's left edge: 100/2 - 100/2.7 ≈
                                // 12.96, cast to 12 px. Each further icon type moves right by
                                // marginSmall plus three times marginMinimal.
                                layoutParams3.leftMargin = (int)(buttonWidth / 2 - buttonWidth / 2.7f) + alreadyAddedEventsTypes.size() * (Styles.marginSmall() + Styles.marginMinimal() * 3);
                                buttonFrame.addView(imageView, layoutParams3);
                                alreadyAddedEventsTypes.add(containerEvent.getClass());
                            }
                        }
                    }
                }
            }
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Appended at the end of the strip, so the order of createViewForDate calls fixes the page
        // order and page indexes.
        _calendarScrollContentView.addView(view, layoutParams);
        return view;
    }

    /**
     * Adds a legend of four coloured dots with their strings, laid out two per row. The dot sits
     * one marginDefault to the left of its label.
     */
    private RelativeLayout createCaptionView() {
        RelativeLayout view = new RelativeLayout(getContext());
        view.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Styles.marginDefaultHalf();
        layoutParams.rightMargin = Styles.marginDefaultHalf();
        layoutParams.topMargin = Styles.marginDefault();

        ArrayList<String> captionStringArray = new ArrayList<String>();
        captionStringArray.add(MainActivity.getSharedActivity().getResources().getString(R.string.CalendarCpation1));
        captionStringArray.add(MainActivity.getSharedActivity().getResources().getString(R.string.CalendarCpation2));
        captionStringArray.add(MainActivity.getSharedActivity().getResources().getString(R.string.CalendarCpation3));
        captionStringArray.add(MainActivity.getSharedActivity().getResources().getString(R.string.CalendarCpation4));

        ArrayList<Integer> captionImageArray = new ArrayList<Integer>();
        captionImageArray.add(R.drawable.icon_dot_orange);
        captionImageArray.add(R.drawable.icon_dot_grey);
        captionImageArray.add(R.drawable.icon_dot_green);
        captionImageArray.add(R.drawable.icon_dot_black);

        int minX = Styles.marginDefault();
        int minY = 0;
        int minXImage = 0;
        for (int i = 0; i < 4; i++) {
            TextView label = new TextView(getContext());
            label.setBackgroundColor(Color.TRANSPARENT);
            label.setText(captionStringArray.get(i));
            label.setTextColor(Styles.colorGrayDark());
            label.setTypeface(Styles.fontLight());
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeSmall());
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.leftMargin = minX;
            layoutParams1.topMargin = minY;
            view.addView(label, layoutParams1);

            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(captionImageArray.get(i));
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.leftMargin = minXImage;
            layoutParams2.topMargin = minY;
            view.addView(imageView, layoutParams2);

            // Positions are set for the next item after the current one is drawn. Item 0 is at the
            // left of row 0, item 1 at half the screen width in row 0, item 2 back at the left in
            // row 1 (top marginDefault), and item 3 at the right in row 1.
            minXImage = i % 2 != 0 ? 0 : Styles.screenWidth() / 2 - Styles.marginDefault();
            minX = i % 2 != 0 ? Styles.marginDefault() : Styles.screenWidth() / 2;
            minY = i >= 1 ? Styles.marginDefault() : 0;
        }
        _scrollContentView.addView(view, layoutParams);
        return view;
    }

    /**
     * Returning true for down and up keeps those events from the strip's own touch handling; moves
     * return false and still scroll it. On release, the code below chooses the page to settle on.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result = true;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                _scrollX = _calendarScrollView.getScrollX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                int actualScrollX = _calendarScrollView.getScrollX();
                int diffScrollX = actualScrollX - _scrollX;

                if (diffScrollX != 0) {
                    // A drag within marginLarge either way counts as no page change, and the strip
                    // springs back to where the touch started.
                    if (diffScrollX <= Styles.marginLarge() && diffScrollX >= -Styles.marginLarge()) {
                        _calendarScrollView.smoothScrollTo(_scrollX, 0);
                    } else {
                        int pageWidth = _currentMonthView.getWidth();
                        // The page the touch started on, from the saved offset. Example with 300
                        // px pages: a start at 300 gives page 1, and a drag to 520 (+220, beyond
                        // marginLarge) moves to page 2 at 600.
                        int pageIndex = _scrollX / pageWidth;
                        if (diffScrollX > 0) {
                            pageIndex++;
                            _calendarScrollView.smoothScrollTo(pageIndex * pageWidth, 0);
                        } else {
                            // On page 0 a backward swipe has no earlier page, so it returns to
                            // offset 0; pageIndex then stays at the start page and no month change
                            // follows.
                            if (_currentPageIndex == 0) {
                                _calendarScrollView.smoothScrollTo(0, 0);
                            } else {
                                pageIndex--;
                                _calendarScrollView.smoothScrollTo(pageIndex * pageWidth, 0);
                            }
                        }

                        // The month moves by the number of pages crossed, for example +1 from page
                        // 1 to 2. _currentPageIndex is then reset by updateMonths, and its posted
                        // Runnable re-bases the offset onto the rebuilt pages.
                        if (pageIndex != _currentPageIndex) {
                            LocalDate date = new LocalDate(_calendarContainer.getMonth().getTime());
                            _calendarContainer.setMonth(date.plusMonths(pageIndex - _currentPageIndex).toDate());
                            _currentPageIndex = pageIndex;
                            updateState();
                            updateMonths();
                        }
                    }
                }
                break;
            }
            default: {
                // Any other action, including ACTION_MOVE and ACTION_CANCEL, returns false and
                // goes on to the strip's normal handling.
                result = false;
            }
        }

        return result;
    }
}
