/*
 * Builds an editable form for a doctor event with three rows (doctor, start date and time,
 * reminder) and writes the user's picks back into a ContainerEventDoctor. The constructor fills
 * the reminder choices and loads the view. load() then rebuilds the doctor choices from the
 * container's available doctors, keeping the same order. Clicking a row opens a picker through the
 * container's dialog command and remembers it in _visibleDialog; propertyChange copies a saved
 * result into the container. Any change reported by the container or its reminder repaints the
 * buttons through updateState. load() attaches the reminder listener and hide() detaches it, so
 * the two calls must be paired.
 */
package com.alsator.p628.view.templates;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerContact;
import com.alsator.p628.valueObjects.ContainerEvent;
import com.alsator.p628.valueObjects.ContainerEventDoctor;
import com.alsator.p628.valueObjects.DialogBase;
import com.alsator.p628.valueObjects.DialogPickerDate;
import com.alsator.p628.valueObjects.DialogPickerList;
import com.alsator.p628.valueObjects.DialogPickerListItem;

import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ContainerEventDoctorTemplate extends ContainerEditableTemplate {

    /**
     * Row positions used by both titleForField and viewForField; numberOfFields returns 3 to match
     * them.
     */
    private final int FieldIndexDoctors = 0;
    private final int FieldIndexStartsOn = 1;
    private final int FieldIndexReminder = 2;

    /**
     * Key of the "no reminder" entry. The other reminder keys are 0 or negative multiples of 3600,
     * so 99999 cannot collide with them; propertyChange turns this key into a null interval.
     */
    private final int IntervalItemNone = 99999;

    private ContainerEventDoctor _eventContainer;

    private TextView _buttonDoctor;
    private TextView _buttonStartsOn;
    private TextView _buttonReminder;

    /**
     * Entry i stands for element i of getAvailableDoctors() and has key i, so this list must be
     * rebuilt whenever that list changes.
     */
    private ArrayList<DialogPickerListItem> _itemsDoctors;
    private ArrayList<DialogPickerListItem> _itemsReminders;

    /**
     * The picker opened most recently. propertyChange only acts on events from this dialog, and
     * the listener on the previous dialog is removed when a new one opens.
     */
    private DialogBase _visibleDialog;
    private SimpleDateFormat _dateFormatter;

    public ContainerEventDoctorTemplate(Context context) {
        super(context);
    }

    public ContainerEventDoctorTemplate(ContainerBase container, Context context) {
        super(container, context);

        _eventContainer = (ContainerEventDoctor) container;

        _itemsDoctors = new ArrayList<DialogPickerListItem>();
        _itemsReminders = new ArrayList<DialogPickerListItem>();

        // Insertion order is the order shown in the picker, with the "none" entry first.
        _itemsReminders.add(createReminderItemWithKey(IntervalItemNone));
        _itemsReminders.add(createReminderItemWithKey(-24 * 3600));
        _itemsReminders.add(createReminderItemWithKey(-2 * 3600));
        _itemsReminders.add(createReminderItemWithKey(-3600));
        _itemsReminders.add(createReminderItemWithKey(0));

        // Weekday names follow the device locale, and the quoted word is appended literally after
        // the time.
        _dateFormatter = new SimpleDateFormat("EEE, dd.MM.yyyy, HH:mm 'Uhr'", Locale.getDefault());

        // viewForField reads _itemsReminders and _dateFormatter, so both are created before the
        // view is loaded.
        loadView();

        viewDidLoad();
    }

    @Override
    public void updateState() {
        super.updateState();

        // The buttons stay null until viewForField has created them.
        if (_buttonDoctor != null) {

            // A doctor id that matches no available contact (e.g. the contact was deleted) also
            // shows the placeholder.
            if (_eventContainer.getDoctorId() == null || getSelectedDoctorItem() == null) {
                _buttonDoctor.setText(R.string.EventDoctorContactsButtonPlaceholder);
            } else {
                _buttonDoctor.setText(getSelectedDoctorItem().getValue());
            }
        }

        if (_buttonStartsOn != null) {
            // A missing start date shows the current time, but that time is not stored in the
            // container.
            _buttonStartsOn.setText(_eventContainer.getStartsOn() != null ? _dateFormatter.format(_eventContainer.getStartsOn()) : _dateFormatter.format(new Date()));
        }

        if (_buttonReminder != null) {

            if (_eventContainer.getReminder() != null) {

                // A null interval maps to the "none" key. An interval that matches no key leaves
                // the button blank.
                DialogPickerListItem item = getSelectedItemWithKey((_eventContainer.getReminder().getInterval() == null ? IntervalItemNone : _eventContainer.getReminder().getInterval()), _itemsReminders);

                _buttonReminder.setText(item != null ? item.getValue() : "");
            } else {
                // This lookup finds the "none" entry because the constructor adds it.
                _buttonReminder.setText(getSelectedItemWithKey(IntervalItemNone, _itemsReminders).getValue());
            }
        }
    }

    public void onClick(View button) {

        super.onClick(button);

        // The list picker opens for the reminder button, and for the doctor button only when there
        // are doctors to choose from. With no doctors the click reaches the alert branch at the
        // end.
        if ((button == _buttonDoctor && _itemsDoctors.size() > 0) || button == _buttonReminder) {

            DialogPickerList dialog;

            // selectedItem is null when the stored value matches no entry, so the picker then
            // opens with nothing preselected.
            DialogPickerListItem selectedItem = (button == _buttonDoctor ? getSelectedDoctorItem() : getSelectedItemWithKey((_eventContainer.getReminder() == null || _eventContainer.getReminder().getInterval() == null ? IntervalItemNone : _eventContainer.getReminder().getInterval()), _itemsReminders));

            if (button == _buttonDoctor) {
                dialog = new DialogPickerList(_itemsDoctors, selectedItem);
            } else {
                dialog = new DialogPickerList(_itemsReminders, selectedItem);
            }

            // If the command refuses the dialog, nothing opens and the previous _visibleDialog
            // stays in place.
            if (_eventContainer.getDialogCommand().canExecute(dialog)) {

                dialog.setIsDeletable(false);
                dialog.setSourceView(button);
                // The new dialog is subscribed before the old one is unsubscribed, so only the
                // newest dialog's results are acted on.
                dialog.addPropertyChangeListener(this);
                if (_visibleDialog != null) {
                    _visibleDialog.removePropertyChangeListener(this);
                }

                _visibleDialog = dialog;

                _eventContainer.getDialogCommand().execute(dialog);
            }
        } else if (button == _buttonStartsOn) {

            // The picker starts at the stored start time, or at now, given in epoch milliseconds.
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
        } else if (button == _buttonDoctor && _itemsDoctors.size() <= 0) {

            // A final local is needed so the anonymous click listener below can capture it.
            final ContainerEvent container = _eventContainer;
            new AlertDialog.Builder(getContext())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.PreorderPrescriptionAlertTitle)
                    .setMessage(R.string.PreorderPrescriptionAlertNoContacts)
                    .setNegativeButton(R.string.PreorderPrescriptionAlertCloseButton, null)
                    .setPositiveButton(R.string.PreorderPrescriptionAlertOpenButton, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // The positive button hands control to the container's select command
                            // with the contact type.
                            container.getSelectCommand().execute(ContainerContact.class);
                        }
                    }).show();

        }
    }

    /**
     * Looks up the string resource named after the key, with '-' replaced by '_'. For example,
     * -3600 gives "EventDoctorReminder_3600" and 99999 gives "EventDoctorReminder99999". If no
     * such resource exists, getIdentifier returns 0 and getString throws
     * Resources.NotFoundException.
     */
    private DialogPickerListItem createReminderItemWithKey(int key) {

        String locKey = "EventDoctorReminder" + key;
        locKey = locKey.replace("-", "_");

        DialogPickerListItem item = new DialogPickerListItem();
        item.setKey(key);
        item.setValue(getResources().getString(getContext().getResources().getIdentifier(locKey, "string", getContext().getPackageName())));
        return item;
    }

    /**
     * Finds the index of the available doctor whose identifier equals the stored doctor id and
     * returns the doctor entry at the same index. It returns null when none matches.
     */
    private DialogPickerListItem getSelectedDoctorItem() {

        for (int i = 0; i < _eventContainer.getAvailableDoctors().size(); i++) {

            ContainerContact doctor = _eventContainer.getAvailableDoctors().get(i);

            if (doctor.getIdentifier().equals(_eventContainer.getDoctorId())) {
                return _itemsDoctors.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose key equals the given key, or null.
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

        // Cleared and refilled on each load so that keys stay equal to the current positions. A
        // null doctor list leaves the list empty, which later leads to the "no contacts" alert.
        _itemsDoctors.clear();

        if (_eventContainer.getAvailableDoctors() != null) {

            for (int i = 0; i < _eventContainer.getAvailableDoctors().size(); i++) {

                ContainerContact doctor = _eventContainer.getAvailableDoctors().get(i);

                DialogPickerListItem item = new DialogPickerListItem();
                // propertyChange uses this key as an index back into getAvailableDoctors().
                item.setKey(i);
                item.setValue(doctor.getDisplayName());

                _itemsDoctors.add(item);
            }
        }

        super.load();

        getNavigationView().getTitleLabel().setText(R.string.EventDoctorNavigationTitle);

        if (_eventContainer.getReminder() != null) {

            // Subscribing to the reminder means interval changes repaint the reminder button
            // through propertyChange.
            _eventContainer.getReminder().addPropertyChangeListener(this);
        }
    }

    public void hide() {
        super.hide();

        if (_eventContainer.getReminder() != null) {
            // Undoes the subscription made in load().
            _eventContainer.getReminder().removePropertyChangeListener(this);
        }
    }

    protected int numberOfFields() {
        return 3;
    }

    protected String titleForField(int field) {

        String title = null;

        switch (field) {
            case FieldIndexDoctors:
                title = getResources().getString(R.string.EventDoctorDoctors);
                break;
            case FieldIndexStartsOn:
                title = getResources().getString(R.string.EventDoctorStartsOn);
                break;
            case FieldIndexReminder:
                title = getResources().getString(R.string.EventDoctorReminder);
                break;
        }

        return title;
    }

    /**
     * Creates each row's control, stores it in its field for later updates, and gives it the same
     * initial text that updateState would set.
     */
    protected View viewForField(int field) {

        View view = null;

        switch (field) {
            case FieldIndexDoctors:
                _buttonDoctor = addPickerListButton();
                view = _buttonDoctor;
                break;
            case FieldIndexStartsOn:
                _buttonStartsOn = addPickerDateButton();
                _buttonStartsOn.setText(_eventContainer.getStartsOn() != null ? _dateFormatter.format(_eventContainer.getStartsOn()) : _dateFormatter.format(new Date()));
                view = _buttonStartsOn;
                break;
            case FieldIndexReminder:
                _buttonReminder = addPickerListButton();

                if (_eventContainer.getReminder() != null) {

                    DialogPickerListItem item = getSelectedItemWithKey((_eventContainer.getReminder().getInterval() != null ? _eventContainer.getReminder().getInterval() : IntervalItemNone), _itemsReminders);

                    _buttonReminder.setText(item != null ? item.getValue() : "");
                } else {
                    _buttonReminder.setText(getSelectedItemWithKey(IntervalItemNone, _itemsReminders).getValue());
                }
                view = _buttonReminder;
                break;
        }

        return view;
    }

    /**
     * Container and reminder events trigger a repaint. Events from the open dialog are written
     * back only when its state becomes Saved, so a cancelled dialog changes nothing.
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

                    if (dialog.getSourceView() == _buttonDoctor) {
                        // The item key is the doctor's index, so the identifier is read from the
                        // same position in getAvailableDoctors().
                        _eventContainer.setDoctorId(_eventContainer.getAvailableDoctors().get(dialog.getItem().getKey()).getIdentifier());
                    } else if (dialog.getSourceView() == _buttonReminder) {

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
