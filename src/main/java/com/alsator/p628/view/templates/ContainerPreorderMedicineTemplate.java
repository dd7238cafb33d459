/*
 * Builds and refreshes the screen for preordering medicine from a pharmacy. loadView lays out a
 * headline, a read-only pharmacy name, mail and phone labels, a pharmacy search button, six option
 * checkboxes and mail and call buttons. updateState copies the container's selected pharmacy,
 * command availability and option bit mask into those views. Clicks go back to the container's
 * commands, or for a checkbox they flip that checkbox's bits in the options value. Property
 * changes raised by the container call updateState, so the views follow the model.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerPharmacies;
import com.alsator.p628.valueObjects.ContainerPharmacy;
import com.alsator.p628.valueObjects.ContainerPreorderMedicine;
import com.alsator.p628.view.controls.CustomCheckbox;
import com.alsator.p628.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class ContainerPreorderMedicineTemplate extends ContainerBaseTemplate {
	private TextView _buttonSearchPharmacy, _labelPharmacy, _labelMail, _labelPhone, _buttonMail, _buttonCall;
	/**
	 * Checkboxes in the order they were added. Each one's custom context holds the option bits it
	 * controls, and both updateState and onClick read them from there.
	 */
	private ArrayList<CustomCheckbox> _optionsCheckboxes;
	
	/**
	 * The same object as the base container, kept with its concrete type so the preorder getters
	 * and commands can be reached.
	 */
	private ContainerPreorderMedicine _preorderMedicineContainer;
	
	public ContainerPreorderMedicineTemplate(ContainerBase container, Context context) {
		super(container, context);
		
		_preorderMedicineContainer = (ContainerPreorderMedicine)container;
		_optionsCheckboxes = new ArrayList<CustomCheckbox>();
		
		// The label, button and checkbox fields stay null until loadView has run, so it comes
		// before viewDidLoad.
		loadView();
		viewDidLoad();
	}
	
	protected void updateState() {
		super.updateState();
		
		ContainerPharmacy pharmacy = _preorderMedicineContainer.getSelectedPharmacy();
		
		// Each label falls back to its placeholder string when no pharmacy is selected or the
		// value is null or empty. For example, a pharmacy whose name is "" shows the placeholder.
		_labelPharmacy.setText((pharmacy != null && pharmacy.getName() != null && pharmacy.getName().length() > 0) ? pharmacy.getName() : getContext().getResources().getString(R.string.PreorderMedicinePharmacyButtonPlaceholder));
		_labelMail.setText((pharmacy != null && pharmacy.getMail() != null && pharmacy.getMail().length() > 0) ? pharmacy.getMail() : getContext().getResources().getString(R.string.PreorderMedicineLabelMail));
		_labelPhone.setText((pharmacy != null && pharmacy.getPhone() != null && pharmacy.getPhone().length() > 0) ? pharmacy.getPhone() : getContext().getResources().getString(R.string.PreorderMedicineLabelCall));
		
		// buttons
		_buttonMail.setClickable(_preorderMedicineContainer.getMailCommand() != null && _preorderMedicineContainer.getMailCommand().canExecute(null));
		// A button whose command is missing or cannot execute is both unclickable and dimmed, so
		// its look matches its state.
		_buttonMail.setAlpha(_buttonMail.isClickable() ? 1.0f : Styles.disabledButtonAlpha());
		
		_buttonCall.setClickable(_preorderMedicineContainer.getCallCommand() != null && _preorderMedicineContainer.getCallCommand().canExecute(null));
		_buttonCall.setAlpha(_buttonCall.isClickable() ? 1.0f : Styles.disabledButtonAlpha());
		
		// A checkbox is checked only when all bits of its context are set in the mask. With
		// options 5 and context 4, 5 & 4 = 4, so it is checked; with context 2, 5 & 2 = 0, so it
		// is not.
		for (CustomCheckbox checkbox : _optionsCheckboxes) {
			checkbox.setIsChecked((_preorderMedicineContainer.getOptions() & checkbox.getCustomContext()) == checkbox.getCustomContext());
		}
	}
	
	public void onClick(View button) {
		super.onClick(button);
		
		// Passing the pharmacies container class asks the select command to open that container.
		if (button == _buttonSearchPharmacy) {
			_preorderMedicineContainer.getSelectCommand().execute(ContainerPharmacies.class);
		} else if (button == _buttonMail) {
			_preorderMedicineContainer.getMailCommand().execute(null);
		} else if (button == _buttonCall) {
			_preorderMedicineContainer.getCallCommand().execute(null);
		} else if (_optionsCheckboxes.contains(button)) {
			// The new mask adds the context when its bits are absent and subtracts it when they
			// are present. For example, options 5 with context 4 becomes 1, and options 5 with
			// context 2 becomes 7.
			CustomCheckbox checkbox = (CustomCheckbox)button;
			
			// toggle the option bit of the touched checkbox
			_preorderMedicineContainer.setOptions(_preorderMedicineContainer.getOptions() + (((_preorderMedicineContainer.getOptions() & checkbox.getCustomContext()) == checkbox.getCustomContext() ? -1 : 1) * checkbox.getCustomContext()));
		}
	}
	
	public void load() {
		super.load();
		
		getNavigationView().getTitleLabel().setText(R.string.PreorderMedicineNavigationTitle);
	}
	
	public void hide() {
		super.hide();
		
		_preorderMedicineContainer.getSelectCommand().setListener(this);
	}
	
	protected void loadView() {
		super.loadView();
		
		// The headline gets the default margin above and below by editing the layout params that
		// addText already attached.
		TextView tv = addText(R.string.PreorderMedicineHeadline, Gravity.CENTER, false, 0);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tv.getLayoutParams();
		layoutParams.topMargin = layoutParams.bottomMargin = Styles.marginDefault();
		
		// A text field that cannot take focus holds the pharmacy name, styled small, light and
		// gray.
		_labelPharmacy = addTextField(null);
		_labelPharmacy.setFocusable(false);
		_labelPharmacy.setTypeface(Styles.fontLight());
		_labelPharmacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeSmall());
		_labelPharmacy.setTextColor(Styles.colorGrayLight());

		_labelMail = addTextWithBorder(R.string.PreorderMedicineLabelMail);
		
		_labelPhone = addTextWithBorder(R.string.PreorderMedicineLabelCall);
		
		_buttonSearchPharmacy = addButton(R.string.PreorderMedicinenSearchPharmacyButton);
		layoutParams = (LinearLayout.LayoutParams)_buttonSearchPharmacy.getLayoutParams();
		layoutParams.topMargin = layoutParams.bottomMargin = Styles.marginDefault();
		
		addText(R.string.PreorderMedicineText, Gravity.CENTER, false, 0);
		
		// The checkboxes appear in this order, and each passes its option constant as custom
		// context.
		_optionsCheckboxes.add(addCheckboxWithText(R.string.PreorderMedicinenSearchPharmacyButtonSyringe, ContainerPreorderMedicine.OptionInjectionToolSyringe));
		_optionsCheckboxes.add(addCheckboxWithText(R.string.PreorderMedicinenSearchPharmacyButtonPen, ContainerPreorderMedicine.OptionInjectionToolPEN));
		_optionsCheckboxes.add(addCheckboxWithText(R.string.PreorderMedicinenSearchPharmacyButtonOneMonth, ContainerPreorderMedicine.OptionPackage1Month));
		_optionsCheckboxes.add(addCheckboxWithText(R.string.PreorderMedicinenSearchPharmacyButtonThreeMonth, ContainerPreorderMedicine.OptionPackage3Month));
		_optionsCheckboxes.add(addCheckboxWithText(R.string.PreorderMedicinenSearchPharmacyButtonSocialPrescription, ContainerPreorderMedicine.OptionTypeSocial));
		_optionsCheckboxes.add(addCheckboxWithText(R.string.PreorderMedicinenSearchPharmacyButtonPrivatPrescription, ContainerPreorderMedicine.OptionTypePrivate));
		
		_buttonMail = addButton(R.string.PreorderPrescriptionButtonMail);
		
		_buttonCall = addButton(R.string.PreorderPrescriptionButtonCall);
		
		// A blank view one default margin tall is appended last, leaving space below the call
		// button.
		View spacer = new View(getContext());
		LinearLayout.LayoutParams layoutParamsZeroSpace = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Styles.marginDefault());
		_scrollContentView.addView(spacer, layoutParamsZeroSpace);
	}
	
	/**
	 * Returns a centered label with small vertical padding on a transparent fill, outlined by a
	 * blue stroke as wide as the minimal margin. The returned view is kept so updateState can
	 * replace its text.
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
	
	/**
	 * Extends the base checkbox helper by storing the option value on the checkbox. The 1-month
	 * package and social prescription boxes get a top margin, which splits the six boxes into
	 * pairs.
	 */
	private CustomCheckbox addCheckboxWithText(int textResId, int customContext) {
		CustomCheckbox checkbox = super.addCheckboxWithText(textResId);
		checkbox.setCustomContext(customContext);
		
		if (customContext == ContainerPreorderMedicine.OptionPackage1Month || customContext == ContainerPreorderMedicine.OptionTypeSocial) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)checkbox.getLayoutParams();
			layoutParams.topMargin = Styles.marginDefault();
		}
		
		return checkbox;
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		
		// Only events from this screen's container refresh the views.
		if (evt.getSource() == _preorderMedicineContainer) {
			updateState();
		}
	}
}
