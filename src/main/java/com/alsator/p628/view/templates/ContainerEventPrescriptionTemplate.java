/*
 * Runs the edit form for a prescription event, with three fields: start date and time, interval,
 * and one reminder. The constructor builds the two picker lists and lays out the view. Clicking a
 * field opens a date or list picker through the container's dialog command. When that picker
 * reports the Saved state, propertyChange writes the choice back into the container. Changes on
 * the container or its reminder then call updateState to refresh the button labels. load registers
 * the reminder listener that unload removes, so calls to the two must come in pairs.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerEventPrescription;
import com.alsator.p628.valueObjects.ContainerUser;
import com.alsator.p628.valueObjects.DialogBase;
import com.alsator.p628.valueObjects.DialogPickerDate;
import com.alsator.p628.valueObjects.DialogPickerList;
import com.alsator.p628.valueObjects.DialogPickerListItem;
import com.alsator.p628.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ContainerEventPrescriptionTemplate extends
        ContainerEditableTemplate {

	/**
	 * Picker key meaning no reminder. A null reminder interval is looked up under it, and a choice
	 * with this key is stored as null. It differs from the reminder keys 0 and 1.
	 */
	private static final int IntervalItemNone = -1;

    private static final int FieldIndexStartsOn = 0;
    private static final int FieldIndexInterval = 1;
    private static final int FieldIndexReminder = 2;

    private ContainerEventPrescription _eventContainer;

    /**
     * Interval choices with keys 4 and 12; the chosen key is stored unchanged as the container's
     * interval.
     */
    private ArrayList<DialogPickerListItem> _itemsIntervals;
    /**
     * Reminder choices with keys 0 and 1, labelled from the string resources
     * EventPrescriptionReminder0 and EventPrescriptionReminder1.
     */
    private ArrayList<DialogPickerListItem> _itemsReminders;
    private SimpleDateFormat _dateFormatter;

    /**
     * The dialog whose events are handled; events from earlier dialogs are ignored by
     * propertyChange.
     */
    private DialogBase _visibleDialog;

    private TextView _buttonStartsOn;
    private TextView _buttonInterval;
    private TextView _buttonReminder;

    public ContainerEventPrescriptionTemplate(ContainerBase container,
            Context context) {
        super(container, context);

        _eventContainer = (ContainerEventPrescription) container;

        _itemsIntervals = new ArrayList<DialogPickerListItem>();
        _itemsIntervals.add(this.createItemWithKeyAndPrefix(4,
                "EventPrescriptionInterval"));
        _itemsIntervals.add(this.createItemWithKeyAndPrefix(12,
                "EventPrescriptionInterval"));

        _itemsReminders = new ArrayList<DialogPickerListItem>();
        _itemsReminders.add(this.createItemWithKeyAndPrefix(0,
                "EventPrescriptionReminder"));
        _itemsReminders.add(this.createItemWithKeyAndPrefix(1,
                "EventPrescriptionReminder"));

        _dateFormatter = new SimpleDateFormat("EEE, dd.MM.yyyy, HH:mm 'Uhr'",
                Locale.getDefault());

        // Both calls read _eventContainer, so they must follow the cast above.
        loadView();
        viewDidLoad();
    }

    @Override
    protected void updateState() {
    	super.updateState();
    	
        if (_buttonStartsOn != null) {
            _buttonStartsOn.setText(_eventContainer.getStartsOn() == null ? ""
                    : _dateFormatter.format(_eventContainer.getStartsOn()));
        }

        // A null interval shows empty text; any other value is looked up among the keys 4 and 12.
        if (_buttonInterval != null) {
            _buttonInterval.setText(_eventContainer.getInterval() == null ? ""
                    : getSelectedItemWithKeyFromItems(
                            _eventContainer.getInterval(), _itemsIntervals)
                            .getValue());
        }

        // A null interval (key -1) or an unknown one matches no item and shows empty text.
        if (_buttonReminder != null) {
            DialogPickerListItem item = getSelectedItemWithKeyFromItems(
                    (_eventContainer.getReminder().getInterval() == null ? IntervalItemNone
                            : _eventContainer.getReminder().getInterval()),
                    _itemsReminders);
            _buttonReminder.setText(item == null ? "" : item.getValue());
        }
    }

    @Override
    public void onClick(View button) {
       	super.onClick(button);
    	
        if (button == _buttonInterval || button == _buttonReminder) {
            ArrayList<DialogPickerListItem> items = button == _buttonInterval ? _itemsIntervals
                    : _itemsReminders;
            // Unset values map to keys with no list item: a null interval becomes 0 and a null
            // reminder becomes -1. In both cases the dialog opens with nothing preselected.
            int itemKey = button == _buttonInterval ? (_eventContainer
                    .getInterval() == null ? 0 : _eventContainer.getInterval())
                    : (_eventContainer.getReminder().getInterval() == null ? IntervalItemNone
                            : _eventContainer.getReminder().getInterval());

            DialogPickerList dialog = new DialogPickerList(items,
                    getSelectedItemWithKeyFromItems(itemKey, items));

            // If canExecute refuses, no dialog is shown and _visibleDialog stays unchanged.
            if (_eventContainer.getDialogCommand().canExecute(dialog)) {
                dialog.setIsDeletable(false);
                // propertyChange compares this source view with the buttons to decide which value
                // the chosen key updates.
                dialog.setSourceView(button);
                dialog.addPropertyChangeListener(this);
                // Dropping the old dialog's listener leaves only the newest dialog reporting here.
                if (_visibleDialog != null) {
                    _visibleDialog.removePropertyChangeListener(this);
                }
                _visibleDialog = dialog;

                _eventContainer.getDialogCommand().execute(dialog);
            }
        } else if (button == _buttonStartsOn) {
            // The picker starts at the stored start time, or at the current time when none is set,
            // passed as epoch milliseconds.
            DialogPickerDate dialog = new DialogPickerDate(
                    (_eventContainer.getStartsOn() == null ? new Date()
                            : _eventContainer.getStartsOn()).getTime());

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

    private DialogPickerListItem createItemWithKeyAndPrefix(int key,
            String locKeyPrefix) {
        // Every key used here is non-negative, so the name needs no '-' replacement; e.g. key 12
        // resolves the resource name EventPrescriptionInterval12.
        String locKey = locKeyPrefix + key;

        DialogPickerListItem item = new DialogPickerListItem();
        item.setKey(key);
        item.setValue(getResources().getString(
                getContext().getResources()
                        .getIdentifier(locKey, "string",
                                getContext().getPackageName())));

        return item;
    }

    private DialogPickerListItem getSelectedItemWithKeyFromItems(int itemKey,
            ArrayList<DialogPickerListItem> items) {
        DialogPickerListItem result = null;

        // Returns the first item with an equal key, or null when none matches.
        for (DialogPickerListItem item : items) {
            if (item.getKey() == itemKey) {
                result = item;
                break;
            }
        }

        return result;
    }

    @Override
    public void load() {
        super.load();

        getNavigationView().getTitleLabel().setText(
                R.string.EventPrescriptionNavigationTitle);

        // This listener lets reminder changes refresh the labels; unload removes it.
        _eventContainer.getReminder().addPropertyChangeListener(this);
    }

    @Override
    public void unload() {
        super.unload();

        _eventContainer.getReminder().removePropertyChangeListener(this);
    }

    @Override
    protected void viewDidLoad()
    {
    	super.viewDidLoad();
    	
        // Any user state other than exactly StateCompleted removes cancel and delete and relabels
        // save with the EventInjectionNext string.
        if (_eventContainer.getUser().getState() != ContainerUser.StateCompleted) {
            ((ViewGroup) _buttonCancel.getParent()).removeView(_buttonCancel);
            _buttonCancel = null;

            ((ViewGroup) _buttonDelete.getParent()).removeView(_buttonDelete);
            _buttonDelete = null;

            _buttonSave.setText(R.string.EventInjectionNext);
        }
    }

    
    @Override
    protected void loadView() {
        super.loadView();

        // Only users whose state isn't exactly StateCompleted see a headline.
        if (_eventContainer.getUser().getState() != ContainerUser.StateCompleted) {
            this.addText(R.string.EventPrescriptionHeadline, Gravity.CENTER, true,
                    Styles.marginSmall());
        }
    }

    @Override
    protected int numberOfFields() {
        // Matches the three FieldIndex constants, 0 to 2.
        return 3;
    }

    @Override
    protected String titleForField(int field) {
        int titleId = 0;

        switch (field) {
        case FieldIndexStartsOn:
            titleId = R.string.EventPrescriptionStartsOn;
            break;
        case FieldIndexInterval:
            titleId = R.string.EventPrescriptionInterval;
            break;
        case FieldIndexReminder:
            titleId = R.string.EventPrescriptionReminder;
            break;
        }

        return titleId == 0 ? null : this.getContext().getResources()
                .getString(titleId);
    }

    @Override
    protected View viewForField(int field) {
        TextView view = null;

        switch (field) {
        case FieldIndexStartsOn:
            _buttonStartsOn = this.addPickerDateButton();
            view = _buttonStartsOn;
            break;
        case FieldIndexInterval:
            _buttonInterval = this.addPickerListButton();
            view = _buttonInterval;
            break;
        case FieldIndexReminder:
            _buttonReminder = this.addPickerListButton();
            view = _buttonReminder;
            break;
        }

        return view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
    	super.propertyChange(event);
    	
        if (event.getSource() == _eventContainer) {
            this.updateState();
        } else if (event.getSource() == _eventContainer.getReminder()) {
            this.updateState();
        } else if (event.getSource() == _visibleDialog) {
            if (event.getSource() instanceof DialogPickerDate) {
                DialogPickerDate dialog = (DialogPickerDate) event.getSource();

                if (event.getPropertyName().equals("state")
                        && dialog.getState() == DialogBase.States.Saved) {
                    _eventContainer.setStartsOn(new Date(dialog.getDate()));
                }
            } else if (event.getSource() instanceof DialogPickerList) {
                DialogPickerList dialog = (DialogPickerList) event.getSource();

                // Only a change of state to Saved is applied.
                if (event.getPropertyName().equals("state")
                        && dialog.getState() == DialogBase.States.Saved) {
                    if (dialog.getSourceView() == _buttonInterval) {
                        // The interval stores the chosen key as it is, 4 or 12. The reminder
                        // stores 0 or 1, and IntervalItemNone would be stored as null.
                        _eventContainer.setInterval(dialog.getItem().getKey());
                    } else if (dialog.getSourceView() == _buttonReminder) {
                        _eventContainer.getReminder().setInterval(
                                dialog.getItem().getKey() == IntervalItemNone ? null
                                        : Integer.valueOf(dialog.getItem().getKey()));
                    }
                }
            }

        }
    }
}
