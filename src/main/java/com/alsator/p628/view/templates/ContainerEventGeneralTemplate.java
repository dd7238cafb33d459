/*
 * Builds an editable form for a general event with four rows (title, location, start date and
 * time, reminder). Text edits go straight to a ContainerEventGeneral through afterTextChanged,
 * which uses _currentTextField to tell the two text fields apart. The start and reminder rows open
 * pickers through the container's dialog command, and propertyChange copies a saved result back.
 * load() fills the text fields after super.load() and attaches the reminder listener, which hide()
 * detaches. Changes reported by the container or its reminder repaint the buttons through
 * updateState.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerEventGeneral;
import com.alsator.p628.valueObjects.DialogBase;
import com.alsator.p628.valueObjects.DialogPickerDate;
import com.alsator.p628.valueObjects.DialogPickerList;
import com.alsator.p628.valueObjects.DialogPickerListItem;

import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ContainerEventGeneralTemplate extends ContainerEditableTemplate {

    /**
     * Key of the "no reminder" entry. It lies outside the other keys, which are 0 or negative
     * multiples of 3600, and propertyChange maps it to a null interval.
     */
    private final int IntervalItemNone = 99999;

    private ContainerEventGeneral _eventContainer;

    private EditText _textFieldTitle;
    private EditText _textFieldLocation;
    private TextView _buttonStartsOn;
    private TextView _buttonReminder;

    private ArrayList<DialogPickerListItem> _itemsReminders;

    /**
     * The picker opened most recently. Only its events are acted on, and its listener is removed
     * when another picker replaces it.
     */
    DialogBase _visibleDialog;
    SimpleDateFormat _dateFormatter;

    public ContainerEventGeneralTemplate(ContainerBase container, Context context) {
        super(container, context);

        _eventContainer = (ContainerEventGeneral) container;

        _itemsReminders = new ArrayList<DialogPickerListItem>();

        // Insertion order is the order shown in the picker, with the "none" entry first.
        _itemsReminders.add(createReminderItemWithKey(IntervalItemNone));
        _itemsReminders.add(createReminderItemWithKey(-24 * 3600));
        _itemsReminders.add(createReminderItemWithKey(-2 * 3600));
        _itemsReminders.add(createReminderItemWithKey(-3600));
        _itemsReminders.add(createReminderItemWithKey(0));

        _dateFormatter = new SimpleDateFormat("EEE, dd.MM.yyyy, HH:mm 'Uhr'", Locale.getDefault());

        // viewForField reads _itemsReminders and _dateFormatter, so both exist before the view is
        // loaded.
        loadView();

        viewDidLoad();
    }

    @Override
    protected void updateState() {
        super.updateState();

        if (_buttonStartsOn != null) {
            // A missing start date shows the current time without storing it.
            _buttonStartsOn.setText(_eventContainer.getStartsOn() != null ? _dateFormatter.format(_eventContainer.getStartsOn()) : _dateFormatter.format(new Date()));
        }

        if (_buttonReminder != null) {

            // No reminder or a null interval maps to the "none" entry. An interval that matches no
            // key leaves the button blank.
            DialogPickerListItem item = getSelectedItemWithKey((_eventContainer.getReminder() == null || _eventContainer.getReminder().getInterval() == null ? IntervalItemNone : _eventContainer.getReminder().getInterval()), _itemsReminders);

            _buttonReminder.setText(item != null ? item.getValue() : "");
        }
    }

    public void onClick(View button) {

        super.onClick(button);

        if (button == _buttonReminder) {

            DialogPickerList dialog;

            // With no reminder or a null interval, the "none" entry is preselected. An unmatched
            // interval gives null, and the picker opens with nothing selected.
            DialogPickerListItem selectedItem = getSelectedItemWithKey((_eventContainer.getReminder() == null || _eventContainer.getReminder().getInterval() == null ? IntervalItemNone : _eventContainer.getReminder().getInterval()), _itemsReminders);

            dialog = new DialogPickerList(_itemsReminders, selectedItem);

            // If the command refuses the dialog, nothing opens and _visibleDialog is left
            // unchanged.
            if (_eventContainer.getDialogCommand().canExecute(dialog)) {

                dialog.setIsDeletable(false);
                dialog.setSourceView(button);
                // The new dialog is subscribed and the previous one unsubscribed, so only the
                // latest picker reports back.
                dialog.addPropertyChangeListener(this);
                if (_visibleDialog != null) {
                    _visibleDialog.removePropertyChangeListener(this);
                }

                _visibleDialog = dialog;

                _eventContainer.getDialogCommand().execute(dialog);
            }
        } else if (button == _buttonStartsOn) {

            // The picker starts at the stored start time, or at now, in epoch milliseconds.
            DialogPickerDate dialog = new DialogPickerDate(_eventContainer.getStartsOn() != null ? _eventContainer.getStartsOn().getTime() : new Date().getTime());
            if (_eventContainer.getDialogCommand().canExecute(dialog)) {

                dialog.setType(DialogPickerDate.DialogPickerDateTypes.DialogPickerDateTypeDateAndTime);
                dialog.setIsDeletable(false);
                dialog.setSourceView(button);
                dialog.addPropertyChangeListener(this);
                if (_visibleDialog != null) {
                    _visibleDialog.removePropertyChangeListener(this);
                }

                _visibleDialog = dialog;

                _eventContainer.getDialogCommand().execute(dialog);
            }
        }
    }

    /**
     * Resolves the label from a string resource named after the key, with '-' turned into '_'. For
     * example, -7200 gives "EventGeneralReminder_7200". A missing resource makes getString throw
     * Resources.NotFoundException.
     */
    private DialogPickerListItem createReminderItemWithKey(int key) {

        String locKey = "EventGeneralReminder" + key;
        locKey = locKey.replace("-", "_");

        DialogPickerListItem item = new DialogPickerListItem();
        item.setKey(key);
        item.setValue(getResources().getString(getContext().getResources().getIdentifier(locKey, "string", getContext().getPackageName())));
        return item;
    }

    /**
     * Returns the first entry with the given key, or null.
     */
    private DialogPickerListItem getSelectedItemWithKey(int key, ArrayList<DialogPickerListItem> items) {
        for (DialogPickerListItem item : items) {
            if (item.getKey() == key) {
                return item;
            }
        }
        return null;
    }

    public void load() {
        super.load();

        getNavigationView().getTitleLabel().setText(R.string.EventNavigationTitle);

        // The text fields exist at this point only if viewForField has already created them.
        _textFieldTitle.setText(_eventContainer.getTitle());
        _textFieldLocation.setText(_eventContainer.getLocation());

        // The reminder listener is set up only when a reminder exists.
        if (_eventContainer.getReminder() != null) {

            _eventContainer.getReminder().addPropertyChangeListener(this);
        }
    }

    @Override
    public void loadView() {

        super.loadView();

        // The centred headline is added after the base view has been built.
        addText(R.string.EventGeneralHeadline, Gravity.CENTER, false, 0);
    }

    public void hide() {
        super.hide();

        if (_eventContainer.getReminder() != null) {
            _eventContainer.getReminder().removePropertyChangeListener(this);
        }
    }

    /**
     * This matches the four cases handled by titleForField and viewForField.
     */
    protected int numberOfFields() {
        return 4;
    }

    /**
     * The literal indices 0 to 3 must stay in step with the cases in viewForField.
     */
    protected String titleForField(int field) {

        String title = null;

        switch (field) {
            case 0:
                title = getResources().getString(R.string.EventGeneralTitle);
                break;
            case 1:
                title = getResources().getString(R.string.EventGeneralLocation);
                break;
            case 2:
                title = getResources().getString(R.string.EventGeneralStartsOn);
                break;
            case 3:
                title = getResources().getString(R.string.EventGeneralReminder);
                break;
        }

        return title;
    }

    protected View viewForField(int field) {

        View view = null;

        switch (field) {
            case 0:
                _textFieldTitle = addTextField("");
                view = _textFieldTitle;
                break;
            case 1:
                _textFieldLocation = addTextField("");
                view = _textFieldLocation;
                break;
            case 2:
                _buttonStartsOn = addPickerDateButton();
                _buttonStartsOn.setText(_eventContainer.getStartsOn() != null ? _dateFormatter.format(_eventContainer.getStartsOn()) : _dateFormatter.format(new Date()));
                view = _buttonStartsOn;
                break;
            case 3:
                // The reminder row uses the same button factory as the start row, but its click
                // opens the list picker in onClick because the button is compared by identity.
                _buttonReminder = addPickerDateButton();

                if (_eventContainer.getReminder() != null) {

                    DialogPickerListItem item = getSelectedItemWithKey((_eventContainer.getReminder().getInterval() != null ? _eventContainer.getReminder().getInterval() : IntervalItemNone), _itemsReminders);

                    _buttonReminder.setText(item != null ? item.getValue() : "");
                } else {
                    // This lookup finds the "none" entry because the constructor adds it.
                    _buttonReminder.setText(getSelectedItemWithKey(IntervalItemNone, _itemsReminders).getValue());
                }
                view = _buttonReminder;
                break;
        }

        return view;
    }

    /**
     * _currentTextField tells which field produced the edit, and edits from any other field are
     * ignored here.
     */
    public void afterTextChanged(Editable text) {
        super.afterTextChanged(text);

        if (_currentTextField == _textFieldTitle) {
            _eventContainer.setTitle(text.toString());
        } else if (_currentTextField == _textFieldLocation) {
            _eventContainer.setLocation(text.toString());
        }
    }

    /**
     * Container and reminder events trigger a repaint. Events from the open dialog are written
     * back only when its state becomes Saved, so cancelling changes nothing.
     */
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        if (event.getSource() == _eventContainer) {
            updateState();
        } else if (event.getSource() == _eventContainer.getReminder()) {
            updateState();
        } else if (event.getSource() == _visibleDialog) {

            if (event.getSource() instanceof DialogPickerDate) {

                DialogPickerDate dialog = (DialogPickerDate) event.getSource();

                if (event.getPropertyName().equals("state") && dialog.getState() == DialogBase.States.Saved) {

                    _eventContainer.setStartsOn(new Date(dialog.getDate()));
                }
            } else if (event.getSource() instanceof DialogPickerList) {

                DialogPickerList dialog = (DialogPickerList) event.getSource();

                if (event.getPropertyName().equals("state") && dialog.getState() == DialogBase.States.Saved) {

                    if (dialog.getSourceView() == _buttonReminder) {

                        // Without a reminder object the chosen interval is dropped.
                        if (_eventContainer.getReminder() != null) {
                            // the "none" item clears the interval
                            _eventContainer.getReminder().setInterval(dialog.getItem().getKey() == IntervalItemNone ? null : dialog.getItem().getKey());
                        }

                    }
                }

            }
        }
    }
}
