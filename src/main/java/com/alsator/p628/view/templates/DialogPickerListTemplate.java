/*
 * Shows the dialog's items in a single non-wrapping wheel and keeps the dialog's selected item in
 * step with the wheel's position. The constructor that takes a dialog builds the wheel in
 * loadView, then runs viewDidLoad. load picks a default selection and moves the wheel to it.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.alsator.p628.valueObjects.DialogBase;
import com.alsator.p628.valueObjects.DialogPickerList;
import com.alsator.p628.valueObjects.DialogPickerListItem;
import com.alsator.p628.view.styles.Styles;

import java.util.ArrayList;
import java.util.List;

public class DialogPickerListTemplate extends DialogBaseTemplate {
    private DialogPickerList _listPicker;
    private NumberPicker _pickerView;

    public DialogPickerListTemplate(Context context) {
        super(context);
    }

    public DialogPickerListTemplate(DialogBase dialog, Context context) {
        super(dialog, context);

        _listPicker = (DialogPickerList)dialog;

        this.loadView();
        this.viewDidLoad();
    }

    @Override
    public void load() {
        super.load();

        // With no items the selection is left as it is. If nothing is selected yet, the first item
        // becomes the selection.
        if (_listPicker.getItems().size() > 0) {
            if (_listPicker.getItem() == null) {
                _listPicker.setItem(_listPicker.getItems().get(0));
            }

            // The wheel row is the selected item's position in the list, found with indexOf.
            _pickerView.setValue(_listPicker.getItems().indexOf(_listPicker.getItem()));
        }
    }

    @Override
    protected void loadView() {
        super.loadView();

        _pickerView = new NumberPicker(this.getContext());

        List<String> displayValueList = new ArrayList<String>();
        // Null items get no row; every other item shows its getValue text.
        for (DialogPickerListItem item : _listPicker.getItems()) {
            if (item != null)
                displayValueList.add(item.getValue());
        }
        // An empty list shows one blank row, as the wheel needs a maximum of at least 0.
        if (displayValueList.isEmpty())
            displayValueList.add("");
        String[] items = new String[displayValueList.size()];
        items = displayValueList.toArray(items);

        _pickerView.setMinValue(0);
        // The rows run from 0 to the last index, so three items give values 0 to 2.
        _pickerView.setMaxValue(items.length-1);
        _pickerView.setDisplayedValues(items);
        _pickerView.setWrapSelectorWheel(false);
        _pickerView.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Each wheel move stores the item at the new row index as the selection.
        _pickerView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The size check keeps newVal inside the list; on the single blank row of an empty
                // list, nothing is stored.
                if (_listPicker.getItems().size() > 0 && _listPicker.getItems() != null && _listPicker.getItems().size() > newVal)
                    _listPicker.setItem(_listPicker.getItems().get(newVal));
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                   RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The negative margins let the full-width wheel extend Styles.marginDefault() past each
        // side of its parent's area.
        layoutParams.leftMargin = -Styles.marginDefault();
        layoutParams.rightMargin = -Styles.marginDefault();
        this.addView(_pickerView, layoutParams);
    }
}
