/*
 * Runs the edit form for an injection event. The constructor builds fixed picker lists of reminder
 * offsets in seconds, then lays out a headline and five fields. It also changes the save, cancel
 * and delete buttons depending on whether the event is being moved and whether the user state
 * equals StateCompleted. Clicking a field button opens a date or list picker through the
 * container's dialog command. When that picker reports the Saved state, propertyChange writes the
 * start date or a reminder interval into the container. Later changes on the container or its
 * reminders call updateState, which rewrites the button labels. Calls to load and unload must come
 * in pairs, because load registers reminder listeners and saves the navigation background that
 * unload restores.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerEventInjection;
import com.alsator.p628.valueObjects.ContainerReminder;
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

public class ContainerEventInjectionTemplate extends
        ContainerEditableTemplate {

    /**
     * Picker key meaning no reminder. It is stored in the container as a null interval, and a null
     * interval is mapped back to it when labels and preselections are looked up. It lies outside
     * every offset key built in the constructor, so it can't collide with one.
     */
    private static final int IntervalItemNone = -99999;

    /**
     * Field positions passed to titleForField and viewForField; they run from 0 to 4, matching the
     * count returned by numberOfFields.
     */
    private static final int FieldIndexStartsOn = 0;
    private static final int FieldIndexInterval = 1;
    private static final int FieldIndexReminderInjectionPreEvent = 2;
    private static final int FieldIndexReminderInjectionAtEvent = 3;
    private static final int FieldIndexReminderInjectionComedication = 4;

    private ContainerEventInjection _eventContainer;

    /**
     * Picker choices for the three reminders; each item key is an offset in seconds from the
     * event, or IntervalItemNone.
     */
    private ArrayList<DialogPickerListItem> _itemsRemindersPreEvent;
    private ArrayList<DialogPickerListItem> _itemsRemindersAtEvent;
    private ArrayList<DialogPickerListItem> _itemsRemindersComedication;
    private SimpleDateFormat _dateFormatter;

    /**
     * The dialog whose events this template currently handles; propertyChange ignores dialog
     * events from any other source.
     */
    private DialogBase _visibleDialog;

    private TextView _buttonStartsOn;
    private TextView _buttonReminderPreEvent;
    private TextView _buttonReminderAtEvent;
    private TextView _buttonReminderComedication;

    /**
     * Navigation background saved by load before the bar is painted red for a moved event, so that
     * unload can put it back.
     */
    private Drawable _navigationBackground;

    public ContainerEventInjectionTemplate(ContainerBase container,
            Context context) {
        super(container, context);

        // The cast throws ClassCastException unless the container is a ContainerEventInjection.
        _eventContainer = (ContainerEventInjection) container;

        _itemsRemindersPreEvent = new ArrayList<DialogPickerListItem>();
        // Pre-event choices: the 'none' item first, then one to eight hours before the event as
        // negative seconds, e.g. i = -2 gives -7200.
        _itemsRemindersPreEvent.add(this.createItemWithKeyAndPrefix(
                IntervalItemNone, "EventInjectionReminder"));
        for (int i = -1; i >= -8; i--) {
            _itemsRemindersPreEvent.add(this.createItemWithKeyAndPrefix(
                    i * 60 * 60, "EventInjectionReminder"));
        }

        _itemsRemindersAtEvent = new ArrayList<DialogPickerListItem>();
        // At-event choices: key 0 means remind at the event itself ('yes'), and IntervalItemNone
        // means no reminder.
        _itemsRemindersAtEvent.add(this.createItemWithKeyAndPrefix(0,
                "EventInjectionReminderYes"));
        _itemsRemindersAtEvent.add(this.createItemWithKeyAndPrefix(
                IntervalItemNone, "EventInjectionReminderNo"));

        _itemsRemindersComedication = new ArrayList<DialogPickerListItem>();
        _itemsRemindersComedication.add(this.createItemWithKeyAndPrefix(
                IntervalItemNone, "EventInjectionReminder"));
        // Thirteen comedication offsets from six hours before to six hours after, -21600 to 21600
        // seconds, including 0.
        for (int i = -6; i <= 6; i++) {
            _itemsRemindersComedication.add(this.createItemWithKeyAndPrefix(
                    i * 60 * 60, "EventInjectionReminder"));
        }

        // The pattern appends the literal text 'Uhr'; day names follow the device's default
        // locale.
        _dateFormatter = new SimpleDateFormat("EEE, dd.MM.yyyy, HH:mm 'Uhr'",
                Locale.getDefault());

        // Both calls read _eventContainer, so they must follow the cast above.
        loadView();
        viewDidLoad();
    }

    @Override
    protected void updateState() {
        super.updateState();

        // Each button stays null until viewForField has created it, so only fields that were
        // actually built get refreshed.
        if (_buttonStartsOn != null) {
            _buttonStartsOn.setText(_eventContainer.getStartsOn() == null ? ""
                    : _dateFormatter.format(_eventContainer.getStartsOn()));
        }

        // A null interval is looked up as IntervalItemNone, so an unset reminder shows the 'none'
        // or 'no' label.
        if (_buttonReminderPreEvent != null) {
            _buttonReminderPreEvent
                    .setText(getSelectedItemWithKeyFromItems(
                            (_eventContainer.getReminder1().getInterval() == null ? IntervalItemNone
                                    : _eventContainer.getReminder1()
                                            .getInterval()),
                            _itemsRemindersPreEvent).getValue());
        }

        if (_buttonReminderAtEvent != null) {
            _buttonReminderAtEvent.setText(getSelectedItemWithKeyFromItems(
                 (_eventContainer.getReminder2().getInterval() == null ? IntervalItemNone
                    : _eventContainer.getReminder2().getInterval()),
                 _itemsRemindersAtEvent).getValue());
        }

        if (_buttonReminderComedication != null) {
            _buttonReminderComedication.setText(getSelectedItemWithKeyFromItems(
            	 (_eventContainer.getReminder3().getInterval() == null ? IntervalItemNone
                    : _eventContainer.getReminder3().getInterval()),
                        _itemsRemindersComedication).getValue());
        }
    }

    @Override
    public void onClick(View button) {
        super.onClick(button);

        if (button == _buttonReminderPreEvent
                || button == _buttonReminderAtEvent
                || button == _buttonReminderComedication) {
            ArrayList<DialogPickerListItem> items = null;
            Integer itemKey = 0;

            if (button == _buttonReminderPreEvent) {
                items = _itemsRemindersPreEvent;
                // For pre-event and comedication the raw interval is used, so a null interval
                // gives no preselected item. The at-event branch maps null to IntervalItemNone and
                // so preselects 'no'.
                itemKey = _eventContainer.getReminder1().getInterval();
            } else if (button == _buttonReminderAtEvent) {
                items = _itemsRemindersAtEvent;
                itemKey = _eventContainer.getReminder2().getInterval() == null ? IntervalItemNone
                        : _eventContainer.getReminder2().getInterval();
            } else if (button == _buttonReminderComedication) {
                items = _itemsRemindersComedication;
                itemKey = _eventContainer.getReminder3().getInterval();
            }

            DialogPickerList dialog = new DialogPickerList(items,
                    getSelectedItemWithKeyFromItems(itemKey, items));

            // If canExecute refuses the dialog, nothing is shown and _visibleDialog keeps pointing
            // at the previous dialog.
            if (_eventContainer.getDialogCommand().canExecute(dialog)) {
                dialog.setIsDeletable(false);
                // Later, propertyChange compares this source view with the three buttons to decide
                // which reminder receives the chosen key.
                dialog.setSourceView(button);
                dialog.addPropertyChangeListener(this);
                // Detaching from the previous dialog means only the newest dialog's events reach
                // propertyChange.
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
        // Resource names cannot contain '-', so negative keys use '_'
        String locKey = (locKeyPrefix + key).replace("-", "_");

        DialogPickerListItem item = new DialogPickerListItem();
        item.setKey(key);
        // getIdentifier finds the string resource by name; e.g. key -7200 with prefix
        // EventInjectionReminder resolves the name EventInjectionReminder_7200.
        item.setValue(getResources().getString(
                getContext().getResources()
                        .getIdentifier(locKey, "string",
                                getContext().getPackageName())));

        return item;
    }

    private DialogPickerListItem getSelectedItemWithKeyFromItems(
            Integer itemKey, ArrayList<DialogPickerListItem> items) {
        DialogPickerListItem result = null;

        // A null key matches nothing, so the method returns null. Otherwise the first item with an
        // equal key is returned.
        if (itemKey != null) {

            for (DialogPickerListItem item : items) {
                if (item.getKey() == itemKey.intValue()) {
                    result = item;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void load() {
        super.load();

        if (_eventContainer.getIsMoved()) {
            getNavigationView().getTitleLabel().setText(
                    R.string.EventInjectionMovingNavigationTitle);

            _navigationBackground = getNavigationView().getBackground();
            getNavigationView().setBackgroundColor(Color.RED);
        } else {
            // For an event that isn't moved, any user state other than exactly StateCompleted
            // shows the main menu title.
            if (_eventContainer.getUser().getState() != ContainerUser.StateCompleted) {
                getNavigationView().getTitleLabel().setText(
                        R.string.MainMenuNavigationTitle);
            } else {
                getNavigationView().getTitleLabel().setText(
                        R.string.EventInjectionNavigationTitle);
            }
        }

        // Listening on each reminder lets interval changes refresh the labels; unload removes
        // these same listeners.
        _eventContainer.getReminder1().addPropertyChangeListener(this);
        _eventContainer.getReminder2().addPropertyChangeListener(this);
        _eventContainer.getReminder3().addPropertyChangeListener(this);
    }

    @Override
    public void unload() {
        super.unload();

        // The background is restored only for a moved event, matching load, which saved it only in
        // that case.
        if (_eventContainer.getIsMoved()) {
            getNavigationView().setBackgroundDrawable(_navigationBackground);
        }

        _eventContainer.getReminder1().removePropertyChangeListener(this);
        _eventContainer.getReminder2().removePropertyChangeListener(this);
        _eventContainer.getReminder3().removePropertyChangeListener(this);
    }

    @Override
    protected void viewDidLoad() {
        super.viewDidLoad();

        // A moved event loses only the cancel button, keeps delete, and gets the moving label on
        // save.
        if (_eventContainer.getIsMoved()) {
            ((ViewGroup) _buttonCancel.getParent()).removeView(_buttonCancel);
            _buttonCancel = null;

            _buttonSave.setText(R.string.EventInjectionMovingSave);
        }

        else {
            // This tests exact equality with StateCompleted, while titleForField and viewForField
            // test only the StateCompleted bits. Any other state removes cancel and delete and
            // turns save into 'next'.
            if (_eventContainer.getUser().getState() != ContainerUser.StateCompleted) {
                ((ViewGroup) _buttonCancel.getParent())
                        .removeView(_buttonCancel);
                _buttonCancel = null;

                ((ViewGroup) _buttonDelete.getParent())
                        .removeView(_buttonDelete);
                _buttonDelete = null;

                _buttonSave.setText(R.string.EventInjectionNext);
            }
        }
    }

    @Override
    protected void loadView() {
        super.loadView();

        // Headline above the fields: the moving headline and intro for a moved event, otherwise a
        // login headline with a small margin or the plain headline.
        if (_eventContainer.getIsMoved()) {
            this.addText(R.string.EventInjectionMovingHeadline,
                    Gravity.CENTER, true, 0);

            this.addText(R.string.EventInjectionMovingIntro,
                    Gravity.CENTER, false, 0);
        }

        else {
            if (_eventContainer.getUser().getState() != ContainerUser.StateCompleted) {
                this.addText(R.string.EventInjectionHeadlineLogin,
                        Gravity.CENTER, true,
                        Styles.marginSmall());
            } else {
                this.addText(R.string.EventInjectionHeadline, Gravity.CENTER, false, 0);
            }
        }
    }

    @Override
    protected int numberOfFields() {
        // Must stay in step with the FieldIndex constants, which cover 0 to 4.
        return 5;
    }

    @Override
    protected String titleForField(int field) {
        int titleId = 0;

        switch (field) {
        case FieldIndexStartsOn:
            // Masking keeps only the StateCompleted bits, so other bits in the state don't change
            // the chosen title.
            if ((_eventContainer.getUser().getState() & ContainerUser.StateCompleted) != ContainerUser.StateCompleted) {
                titleId = R.string.EventInjectionNextInjectionLogin;
            } else {
                titleId = R.string.EventInjectionNextInjection;
            }
            break;
        case FieldIndexInterval:
            // A moved event gets no interval title: titleId stays 0 and the method returns null.
            if (!_eventContainer.getIsMoved()) {
                if ((_eventContainer.getUser().getState() & ContainerUser.StateCompleted) != ContainerUser.StateCompleted) {
                    titleId = R.string.EventInjectionRememberInjectionQuestion;
                } else

                {
                    titleId = R.string.EventInjectionIntervals;
                }
            }
            break;
        case FieldIndexReminderInjectionPreEvent:
            if ((_eventContainer.getUser().getState() & ContainerUser.StateCompleted) != ContainerUser.StateCompleted) {
                titleId = R.string.EventInjectionRememberBeforeInjectionLogin;
            } else {
                titleId = R.string.EventInjectionRememberBeforeInjection;
            }
            break;
        case FieldIndexReminderInjectionAtEvent:
            titleId = R.string.EventInjectionRememberInjection;
            break;
        case FieldIndexReminderInjectionComedication:
            titleId = R.string.EventInjectionRememberAdditionalMedication;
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
            // The interval field exists only for a completed user on an event that isn't moved; in
            // every other case null is returned for it.
            if (!_eventContainer.getIsMoved()
                    && (_eventContainer.getUser().getState() & ContainerUser.StateCompleted) == ContainerUser.StateCompleted) {
                // Static, non-editable interval text styled like a form field
                GradientDrawable border = new GradientDrawable();
                border.setStroke(Styles.marginMinimal(), Styles.colorBlue());
                border.setColor(Color.TRANSPARENT);

                // Used only for its minimum height, so the static text is as tall as the bg_form
                // drawable.
                Drawable img = getResources().getDrawable(
                        R.drawable.bg_form);

                // addText attaches the new view to the layout. It is detached again because an
                // Android view can have only one parent, and this one is returned as the field
                // view.
                view = this.addText(R.string.EventInjectionStaticIntervall,
                        Gravity.CENTER, false, 0);
                ((ViewGroup) view.getParent()).removeView(view);
                view.setPadding(0, Styles.marginMinimal(), 0,
                        Styles.marginMinimal());
                view.setHeight(img.getMinimumHeight());
                view.setTextColor(Styles.colorGrayLight());
                view.setBackgroundDrawable(border);
            }
            break;
        case FieldIndexReminderInjectionPreEvent:
            _buttonReminderPreEvent = this.addPickerListButton();
            view = _buttonReminderPreEvent;
            break;
        case FieldIndexReminderInjectionAtEvent:
            _buttonReminderAtEvent = this.addPickerListButton();
            view = _buttonReminderAtEvent;
            break;
        case FieldIndexReminderInjectionComedication:
            _buttonReminderComedication = this.addPickerListButton();
            view = _buttonReminderComedication;
            break;
        }

        return view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        // Any change on the container or on a reminder rewrites all labels.
        if (event.getSource() == _eventContainer) {
            this.updateState();
        } else if (event.getSource() instanceof ContainerReminder) {
            this.updateState();
        } else if (event.getSource() == _visibleDialog) {
            if (event.getSource() instanceof DialogPickerDate) {
                DialogPickerDate dialog = (DialogPickerDate) event.getSource();

                // Only a change of state to Saved is applied; other property changes and other
                // states leave the container unchanged.
                if (event.getPropertyName().equals("state")
                        && dialog.getState() == DialogBase.States.Saved) {
                    _eventContainer.setStartsOn(new Date(dialog.getDate()));
                }
            } else if (event.getSource() instanceof DialogPickerList) {
                DialogPickerList dialog = (DialogPickerList) event.getSource();

                if (event.getPropertyName().equals("state")
                        && dialog.getState() == DialogBase.States.Saved) {
                    // The source view set in onClick selects the reminder, and IntervalItemNone
                    // maps back to null. For example, 'none' stores null, two hours before stores
                    // -7200, and 'yes' at the event stores 0.
                    if (dialog.getSourceView() == _buttonReminderPreEvent) {
                        _eventContainer.getReminder1().setInterval(
                                dialog.getItem().getKey() == IntervalItemNone ? null
                                        : Integer.valueOf(dialog.getItem().getKey()));
                    } else if (dialog.getSourceView() == _buttonReminderAtEvent) {
                        _eventContainer.getReminder2().setInterval(
                                dialog.getItem().getKey() == IntervalItemNone ? null
                                        : Integer.valueOf(dialog.getItem().getKey()));
                    } else if (dialog.getSourceView() == _buttonReminderComedication) {
                        _eventContainer.getReminder3().setInterval(
                                dialog.getItem().getKey() == IntervalItemNone ? null
                                        : Integer.valueOf(dialog.getItem().getKey()));
                    }
                }
            }

        }
    }

}
