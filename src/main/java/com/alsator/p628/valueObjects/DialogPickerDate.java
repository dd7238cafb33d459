package com.alsator.p628.valueObjects;

/**
 * Date picker whose values are longs. Date notifies on change; min, max, origin and type do not.
 */
public class DialogPickerDate extends DialogBase {
    public static final String DateProperty = "date";

    private DialogPickerDateTypes _type;

    private long _originDate;
    private long _date;
    /**
     * Both bounds stay 0 until they are set.
     */
    private long _minDate;
    private long _maxDate;

    /**
     * Date and origin both start at the given value, so comparing them shows whether the user
     * changed the date. The type defaults to date and time.
     */
    public DialogPickerDate(long date) {
        _date = date;
        _originDate = date;
        _type = DialogPickerDateTypes.DialogPickerDateTypeDateAndTime;
    }

    /**
     * @return the date
     */
    public long getDate() {
        return _date;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(long date) {
        // Notifies only on a change, with null as the old value.
        if (_date != date) {
            _date = date;

            notify(DateProperty, null, _date);
        }
    }

    /**
     * @return the minDate
     */
    public long getMinDate() {
        return _minDate;
    }

    /**
     * @param minDate
     *            the minDate to set
     */
    public void setMinDate(long minDate) {
        _minDate = minDate;
    }

    /**
     * @return the maxDate
     */
    public long getMaxDate() {
        return _maxDate;
    }

    /**
     * @param maxDate
     *            the maxDate to set
     */
    public void setMaxDate(long maxDate) {
        _maxDate = maxDate;
    }

    /**
     * @return the originDate
     */
    public long getOriginDate() {
        return _originDate;
    }

    /**
     * @param originDate
     *            the originDate to set
     */
    public void setOriginDate(long originDate) {
        this._originDate = originDate;
    }

    /**
     * @return the type
     */
    public DialogPickerDateTypes getType() {
        return _type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(DialogPickerDateTypes type) {
        this._type = type;
    }

    public static enum DialogPickerDateTypes {
        DialogPickerDateTypeDateAndTime,
        DialogPickerDateTypeMonths,
        DialogPickerDateTypeTime,
        DialogPickerDateTypeDate,
    }

    /**
     * Returns the key used in date-change notifications.
     */
    public static String getValueproperty() {
        return DateProperty;
    }
}
