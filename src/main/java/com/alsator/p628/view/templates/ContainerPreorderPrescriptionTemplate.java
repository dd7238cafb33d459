/*
 * Builds and refreshes the screen for requesting a prescription from a doctor. It has a picker
 * button for the container's available doctors, mail and phone labels for the chosen one, and mail
 * and call buttons bound to the container's commands. load rebuilds the picker items from the
 * available doctors and registers with the select command, and hide removes that listener. Tapping
 * the doctor button either offers to open contacts when there are no doctors, or shows a picker
 * dialog through the dialog command. A saved picker sets the doctor id, and container events
 * refresh the views through updateState.
 */
package com.alsator.p628.view.templates;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerContact;
import com.alsator.p628.valueObjects.ContainerPreorderPrescription;
import com.alsator.p628.valueObjects.DialogBase;
import com.alsator.p628.valueObjects.DialogPickerList;
import com.alsator.p628.valueObjects.DialogPickerListItem;
import com.alsator.p628.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class ContainerPreorderPrescriptionTemplate extends ContainerBaseTemplate {
	private TextView _buttonDoctor, _labelMail, _labelPhone, _buttonMail, _buttonCall;
    /**
     * The picker most recently shown. Only its events are handled, and the previous picker stops
     * being listened to when a new one opens.
     */
    private DialogBase _visibleDialog;
    /**
     * Picker items rebuilt on every load. Item i has key i and mirrors the doctor at index i of
     * getAvailableDoctors, which both getSelectedDoctorItem and propertyChange depend on.
     */
    private ArrayList<DialogPickerListItem> _itemsDoctors;
	
	private ContainerPreorderPrescription _preorderPrescriptionContainer;
	
	public ContainerPreorderPrescriptionTemplate(ContainerBase container, Context context) {
		super(container, context);
		
		_preorderPrescriptionContainer = (ContainerPreorderPrescription)container;
		_itemsDoctors = new ArrayList<DialogPickerListItem>();
		
		loadView();
		viewDidLoad();
	}

    protected void updateState() {
        super.updateState();

        // With no selected doctor the button shows the placeholder; otherwise it shows the
        // doctor's display name.
        _buttonDoctor.setText((_preorderPrescriptionContainer.getSelectedDoctor() == null) ? getContext().getResources().getString(R.string.PreorderPrescriptionContactsButtonPlaceholder) : _preorderPrescriptionContainer.getSelectedDoctor().getDisplayName());
		
		ContainerContact doctor = _preorderPrescriptionContainer.getSelectedDoctor();
		
		// A null or empty mail or phone falls back to the same label strings that loadView used as
		// placeholders.
		_labelMail.setText((doctor != null && doctor.getMail() != null && doctor.getMail().length() > 0) ? doctor.getMail() : getContext().getResources().getString(R.string.PreorderPrescriptionLabelMail));
		_labelPhone.setText((doctor != null && doctor.getPhone() != null && doctor.getPhone().length() > 0) ? doctor.getPhone() : getContext().getResources().getString(R.string.PreorderPrescriptionLabelCall));

		// buttons
		_buttonMail.setClickable(_preorderPrescriptionContainer.getMailCommand() != null && _preorderPrescriptionContainer.getMailCommand().canExecute(null));
		// Unclickable buttons are dimmed so their look tracks whether the command can execute.
		_buttonMail.setAlpha(_buttonMail.isClickable() ? 1.0f : Styles.disabledButtonAlpha());

		_buttonCall.setClickable(_preorderPrescriptionContainer.getCallCommand() != null && _preorderPrescriptionContainer.getCallCommand().canExecute(null));
		_buttonCall.setAlpha(_buttonCall.isClickable() ? 1.0f : Styles.disabledButtonAlpha());
	}
	
	public void onClick(View button) {
		super.onClick(button);

        if (button == _buttonDoctor) {
            // An empty item list means load found no doctors, so an alert offers to open the
            // contacts container instead of an empty picker.
            if (_itemsDoctors.size() == 0) {
                // Copied into a final local so the anonymous click listener can reach it.
                final ContainerPreorderPrescription container = _preorderPrescriptionContainer;

                new AlertDialog.Builder(getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.PreorderPrescriptionAlertTitle)
                        .setMessage(R.string.PreorderPrescriptionAlertNoContacts)
                        .setNegativeButton(R.string.PreorderPrescriptionAlertCloseButton, null)
						.setPositiveButton(R.string.PreorderPrescriptionAlertOpenButton, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								container.getSelectCommand().execute(ContainerContact.class);
							}
						}).show();
            } else {
                // Preselects the item that matches the current doctor, or nothing when
                // getSelectedDoctorItem returns null.
                DialogPickerList dialog = new DialogPickerList(_itemsDoctors, getSelectedDoctorItem());

                // Nothing is shown if the dialog command refuses this dialog, and the listener is
                // attached only when it accepts.
                if (_preorderPrescriptionContainer.getDialogCommand().canExecute(dialog)) {
                    dialog.setIsDeletable(false);
                    dialog.setSourceView(button);
                    dialog.addPropertyChangeListener(this);

                    // Detaching from the old dialog means later events from an earlier picker
                    // cannot change the doctor.
                    if (_visibleDialog != null) {
                        _visibleDialog.removePropertyChangeListener(this);
                    }

                    _visibleDialog = dialog;

                    _preorderPrescriptionContainer.getDialogCommand().execute(dialog);
                }
            }
		} else if (button == _buttonMail) {
			_preorderPrescriptionContainer.getMailCommand().execute(null);
		} else if (button == _buttonCall) {
			_preorderPrescriptionContainer.getCallCommand().execute(null);
		} 
	}

    /**
     * Finds the picker item for the selected doctor through its index in the available list. It
     * returns null when no doctor is selected, the list is null, the doctor is not in it, or the
     * index is past the end of the items, for example index 3 with only 2 items.
     */
    private DialogPickerListItem getSelectedDoctorItem() {
        DialogPickerListItem item = null;

        if (_preorderPrescriptionContainer.getSelectedDoctor() != null && _preorderPrescriptionContainer.getAvailableDoctors() != null && _preorderPrescriptionContainer.getAvailableDoctors().contains(_preorderPrescriptionContainer.getSelectedDoctor()))
		{
            int index = _preorderPrescriptionContainer.getAvailableDoctors().indexOf(_preorderPrescriptionContainer.getSelectedDoctor());

			if (_itemsDoctors.size() > index) {
				item = _itemsDoctors.get(index);
			}
		}

		return item;
	}

    public void load() {
        super.load();

        getNavigationView().getTitleLabel().setText(R.string.PreorderPrescriptionNavigationTitle);
        // Cleared first so repeated loads do not append duplicate items.
        _itemsDoctors.clear();

        if (_preorderPrescriptionContainer.getAvailableDoctors() != null) {
            for (int i = 0; i < _preorderPrescriptionContainer.getAvailableDoctors().size(); i++) {
                ContainerContact doctor = _preorderPrescriptionContainer.getAvailableDoctors().get(i);
                DialogPickerListItem item = new DialogPickerListItem();

                // The key is the list index, which is used later to look the doctor up again.
                item.setKey(i);
                item.setValue(doctor.getDisplayName());
                _itemsDoctors.add(item);
            }
        }

		// Set here and cleared in hide, so the select command points at this template only between
		// load and hide.
		_preorderPrescriptionContainer.getSelectCommand().setListener(this);
	}

    public void hide() {
		super.hide();
		
		_preorderPrescriptionContainer.getSelectCommand().setListener(null);
	}
	
	protected void loadView() {
		super.loadView();
		
		// Removing the headline's bottom margin puts the doctor picker directly beneath it.
		View view = addText(R.string.PreorderPrescriptionHeadline, Gravity.CENTER, false, 0);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
		layoutParams.bottomMargin = 0;

        _buttonDoctor = addPickerButton();
        _labelMail = addTextWithBorder(R.string.PreorderPrescriptionLabelMail);
		_labelPhone = addTextWithBorder(R.string.PreorderPrescriptionLabelCall);

		TextView tv = addText(R.string.PreorderPrescriptionText, Gravity.CENTER, false, 0);
		layoutParams = (LinearLayout.LayoutParams)tv.getLayoutParams();
		layoutParams.topMargin = layoutParams.bottomMargin = Styles.marginDefault();

		_buttonMail = addButton(R.string.PreorderPrescriptionButtonMail);

		_buttonCall = addButton(R.string.PreorderPrescriptionButtonCall);
	}

    /**
     * Returns a centered label with small vertical padding and a blue stroke as wide as the
     * minimal margin on a transparent fill. The view is kept so updateState can replace its text.
     */
    private TextView addTextWithBorder(int placeHolderResId) {
        TextView textView = addText(placeHolderResId, Gravity.CENTER, false, 0);
        textView.setPadding(0, Styles.marginSmall(), 0, Styles.marginSmall());
        GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setStroke(Styles.marginMinimal(), Styles.colorBlue());
        borderDrawable.setColor(Color.TRANSPARENT);
        textView.setBackgroundDrawable(borderDrawable);

        return textView;
    }

    public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		
		if (evt.getSource() == _preorderPrescriptionContainer) {
			updateState();
		} else if (evt.getSource() == _visibleDialog && evt.getSource() instanceof DialogPickerList)
        {
            // Only the currently shown picker is handled, and the instanceof check guards the
            // cast.
            DialogPickerList dialog = (DialogPickerList)evt.getSource();

            // Acts only when the state property changes to Saved on the picker opened from the
            // doctor button.
            if (evt.getPropertyName().equals("state") && dialog.getState() == DialogBase.States.Saved && dialog.getSourceView() == _buttonDoctor)
            {
                // The chosen item's key is an index into the available doctors, so key 2 selects
                // the third doctor and its identifier becomes the doctor id.
                _preorderPrescriptionContainer.setDoctorId(_preorderPrescriptionContainer.getAvailableDoctors().get(dialog.getItem().getKey()).getIdentifier());
            }
        }
	}
}
