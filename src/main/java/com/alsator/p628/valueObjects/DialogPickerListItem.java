package com.alsator.p628.valueObjects;

/**
 * One entry of a DialogPickerList: the key the caller acts on and the text the picker shows.
 */
public class DialogPickerListItem {
    private int _key;
    private String _value;

    public int getKey() {
        return _key;
    }

    public void setKey(int key) {
        _key = key;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }
}
