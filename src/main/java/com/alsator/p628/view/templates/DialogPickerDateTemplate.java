/*
 * Builds a dialog body that picks a date, a time, both, or a month and year, and writes every
 * change straight back into the DialogPickerDate as epoch milliseconds. The constructor that takes
 * a dialog runs loadView, which creates only the widgets the dialog's type needs and applies its
 * bounds, and then viewDidLoad. load picks a default date, seeds the widgets from it and attaches
 * listeners. Each listener reads the stored date, replaces only the fields its own widget controls
 * and stores the result, so date and time edits never overwrite each other. A min or max of 0
 * counts as no limit.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.DialogBase;
import com.alsator.p628.valueObjects.DialogPickerDate;
import com.alsator.p628.valueObjects.DialogPickerDate.DialogPickerDateTypes;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;

public class DialogPickerDateTemplate extends DialogBaseTemplate {
    /**
     * The dialog passed to the two-argument constructor; it holds the selected date and the
     * bounds, and every listener reads and writes it.
     */
    private DialogPickerDate _datePickerDialog;

    /**
     * Each picker field stays null unless loadView created it for the dialog's type, and load
     * checks for null before using it.
     */
    private DatePicker _datePicker;
    private TimePicker _timePicker;
    private NumberPicker _yearPicker;
    private NumberPicker _monthPicker;

    public DialogPickerDateTemplate(Context context) {
        super(context);
    }

    public DialogPickerDateTemplate(DialogBase dialog, Context context) {
        super(dialog, context);

        // The cast must come before loadView, because loadView reads the type and bounds from this
        // field.
        _datePickerDialog = (DialogPickerDate)dialog;

        this.loadView();
        this.viewDidLoad();
    }

    @Override
    public void load() {
        super.load();

        // A date of 0 or less counts as unset. It falls back to the min date, then to the max
        // date, then to the start of today: new LocalDate() has no time part, so toDate gives
        // midnight in the default zone.
        if (_datePickerDialog.getDate() <= 0) {
            if (_datePickerDialog.getMinDate() > 0)
                _datePickerDialog.setDate(_datePickerDialog.getMinDate());
            else
                if (_datePickerDialog.getMaxDate() > 0)
                    _datePickerDialog.setDate(_datePickerDialog.getMaxDate());
                 else
                    _datePickerDialog.setDate(new LocalDate().toDate().getTime());
        }

        // The stored milliseconds are split into fields using the default time zone and calendar,
        // and these fields seed every picker below.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(_datePickerDialog.getDate());

        if (_datePicker != null) {
            // Calendar.MONTH is zero-based like DatePicker's month, so it passes through
            // unchanged.
            _datePicker.init(date.get(Calendar.YEAR),
                    date.get(Calendar.MONTH),
                    date.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            // The listener starts from the stored date rather than a fresh one, so
                            // the hour and minute set by the time picker survive a date change.
                            Calendar date = Calendar.getInstance();
                            date.setTime(new Date(_datePickerDialog.getDate()));
                            date.set(Calendar.YEAR, year);
                            date.set(Calendar.MONTH, monthOfYear);
                            date.set(Calendar.DATE, dayOfMonth);

                            _datePickerDialog.setDate(date.getTimeInMillis());
                        }
                    });
        }

        if (_timePicker != null) {
            // HOUR_OF_DAY gives the 0–23 hour that matches the 24-hour view set in loadView.
            _timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
            _timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
            _timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                    // The listener starts from the stored date, so a time change keeps the chosen
                    // day, and the seconds are kept as well.
                    Calendar date = Calendar.getInstance();
                    date.setTime(new Date(_datePickerDialog.getDate()));
                    date.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    date.set(Calendar.MINUTE, minute);

                    _datePickerDialog.setDate(date.getTimeInMillis());
                }
            });
        }

        if (_yearPicker != null && _monthPicker != null) {
            // Year and month share one listener, so a change to either one recomputes the month
            // limits and the stored date.
            NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    Calendar min = Calendar.getInstance();
                    min.setTimeInMillis(_datePickerDialog.getMinDate());

                    Calendar max = Calendar.getInstance();
                    max.setTimeInMillis(_datePickerDialog.getMaxDate());

                    // Restrict the selectable months in the first and last allowed year; a min or
                    // max of 0 means no bound.
                    if (_datePickerDialog.getMinDate() != 0 && _yearPicker.getValue() <= min.get(Calendar.YEAR)) {
                        _monthPicker.setMinValue(min.get(Calendar.MONTH));
                    } else {
                        _monthPicker.setMinValue(0);
                    }

                    if (_datePickerDialog.getMaxDate() != 0 && _yearPicker.getValue() >= max.get(Calendar.YEAR)) {
                        _monthPicker.setMaxValue(max.get(Calendar.MONTH));
                    } else {
                        _monthPicker.setMaxValue(11);
                    }

                    // Saved after the limits, so the month the picker clamps to is the one stored.
                    // add keeps the day inside the new month (a 31st becomes the last of a shorter
                    // month), where setting the month would roll over into the next one.
                    Calendar date = Calendar.getInstance();
                    date.setTime(new Date(_datePickerDialog.getDate()));
                    // The month offset is counted across years. For example, with June 2020 stored
                    // (month 5) and the year wheel moved to 2021, the offset is (2021−2020)*12 + 5
                    // − 5 = 12, which gives June 2021.
                    date.add(Calendar.MONTH, (_yearPicker.getValue() - date.get(Calendar.YEAR)) * 12 + _monthPicker.getValue() - date.get(Calendar.MONTH));
                    _datePickerDialog.setDate(date.getTimeInMillis());
                }
            };

            // The wheels are seeded from the stored date; the month limits for the first or last
            // year are applied only once a value changes.
            _yearPicker.setValue(date.get(Calendar.YEAR));
            _yearPicker.setOnValueChangedListener(valueChangeListener);
            _monthPicker.setValue(date.get(Calendar.MONTH));
            _monthPicker.setOnValueChangedListener(valueChangeListener);
        }
    }

    @Override
    protected void loadView() {
        super.loadView();

        LinearLayout pickerLayout = new LinearLayout(this.getContext());
        pickerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Date and time are stacked vertically; the other types keep the default horizontal row,
        // so the month and year sit side by side.
        if (_datePickerDialog.getType() == DialogPickerDateTypes.DialogPickerDateTypeDateAndTime) {
            pickerLayout.setOrientation(LinearLayout.VERTICAL);
        }

        // These same params are shared by every picker added to the row.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                             RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if (_datePickerDialog.getType() == DialogPickerDateTypes.DialogPickerDateTypeDate ||
            _datePickerDialog.getType() == DialogPickerDateTypes.DialogPickerDateTypeDateAndTime) {
            _datePicker = new DatePicker(this.getContext());
            // Blocking descendant focus stops the picker's inner text fields from taking focus, so
            // values change only through the wheels.
            _datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

            if (_datePickerDialog.getMinDate() != 0)
                _datePicker.setMinDate(_datePickerDialog.getMinDate());
            if (_datePickerDialog.getMaxDate() != 0)
                _datePicker.setMaxDate(_datePickerDialog.getMaxDate());

            pickerLayout.addView(_datePicker, layoutParams);
        }

        // The time picker is added for the Time and DateAndTime types; the month and year wheels
        // are built only for the Months type.
        if (_datePickerDialog.getType() == DialogPickerDateTypes.DialogPickerDateTypeDateAndTime ||
            _datePickerDialog.getType() == DialogPickerDateTypes.DialogPickerDateTypeTime) {
            _timePicker = new TimePicker(this.getContext());
            _timePicker.setIs24HourView(true);
            _timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

            pickerLayout.addView(_timePicker, layoutParams);
        } else {
            if (_datePickerDialog.getType() == DialogPickerDateTypes.DialogPickerDateTypeMonths) {
                _yearPicker = new NumberPicker(this.getContext());
                Calendar min = Calendar.getInstance();
                min.setTimeInMillis(_datePickerDialog.getMinDate());
                Calendar max = Calendar.getInstance();
                max.setTimeInMillis(_datePickerDialog.getMaxDate());

                // A min or max of 0 means no bound: the years then reach the date picker's own
                // 1900 and 2100.
                _yearPicker.setMinValue(_datePickerDialog.getMinDate() != 0 ? min.get(Calendar.YEAR) : 1900);
                _yearPicker.setMaxValue(_datePickerDialog.getMaxDate() != 0 ? max.get(Calendar.YEAR) : 2100);
                _yearPicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
                _yearPicker.setWrapSelectorWheel(false);

                _monthPicker = new NumberPicker(this.getContext());
                _monthPicker.setMinValue(0);
                _monthPicker.setMaxValue(11);
                _monthPicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
                _monthPicker.setDisplayedValues(new String[] {
                    this.getContext().getString(R.string.MonthAbbrJan),
                    this.getContext().getString(R.string.MonthAbbrFeb),
                    this.getContext().getString(R.string.MonthAbbrMar),
                    this.getContext().getString(R.string.MonthAbbrApr),
                    this.getContext().getString(R.string.MonthAbbrMay),
                    this.getContext().getString(R.string.MonthAbbrJun),
                    this.getContext().getString(R.string.MonthAbbrJul),
                    this.getContext().getString(R.string.MonthAbbrAug),
                    this.getContext().getString(R.string.MonthAbbrSep),
                    this.getContext().getString(R.string.MonthAbbrOct),
                    this.getContext().getString(R.string.MonthAbbrNov),
                    this.getContext().getString(R.string.MonthAbbrDec)});

                // The month wheel is added before the year wheel, so it appears on the left in the
                // horizontal row.
                pickerLayout.addView(_monthPicker, layoutParams);
                pickerLayout.addView(_yearPicker, layoutParams);
            }
        }

        // A new params object centres the row as a whole inside the dialog.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                       RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(pickerLayout, layoutParams);
    }
}
