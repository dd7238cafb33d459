/*
 * Shows the prescription hub: a user header view on top and a two-by-two grid of image buttons.
 * Three cells lead to prescription preorder, medicine preorder and a prescription reminder; the
 * fourth is a dimmed placeholder that takes no clicks. updateState enables and dims each active
 * button by asking the container's select command whether it can execute for a target container
 * class, and onClick executes that command with a class. Touching the user view opens the profile
 * container. load shows the user view and registers with the select command, hide unregisters, and
 * unload hides the user view.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerEventPrescription;
import com.alsator.p628.valueObjects.ContainerPreorderMedicine;
import com.alsator.p628.valueObjects.ContainerPreorderPrescription;
import com.alsator.p628.valueObjects.ContainerPrescription;
import com.alsator.p628.valueObjects.ContainerProfile;
import com.alsator.p628.valueObjects.ContainerReminders;
import com.alsator.p628.view.controls.UserView;
import com.alsator.p628.view.styles.Styles;

public class ContainerPrescriptionTemplate extends ContainerBaseTemplate implements UserView.IUserViewListener {
	/**
	 * The three active grid buttons, compared by identity in onClick.
	 */
	private View _buttonPrescriptionOrder, _buttonMedicineOrder, _buttonPrescriptionReminder;
	private RelativeLayout _buttonsView;
    private UserView _userView;
	
	private ContainerPrescription _prescriptionContainer;
	
	/**
	 * Sets no container and builds no views, so every field stays null.
	 */
	public ContainerPrescriptionTemplate(Context context) {
		super(context);
	}
	
	public ContainerPrescriptionTemplate(ContainerBase container, Context context) {
		super(container, context);
		
		// The same object as the base container, cast once so the select command and user can be
		// reached.
		_prescriptionContainer = (ContainerPrescription)container;

		loadView();
		viewDidLoad();
	}
	
	protected void updateState() {
		super.updateState();
		
		// Each button is clickable only when the select command exists and can execute for the
		// button's class; otherwise it is also dimmed.
		_buttonPrescriptionOrder.setClickable(_prescriptionContainer.getSelectCommand() != null && _prescriptionContainer.getSelectCommand().canExecute(ContainerPreorderPrescription.class));
        _buttonPrescriptionOrder.setAlpha(_buttonPrescriptionOrder.isClickable() ? 1.0f : Styles.disabledButtonAlpha());
		_buttonMedicineOrder.setClickable(_prescriptionContainer.getSelectCommand() != null && _prescriptionContainer.getSelectCommand().canExecute(ContainerPreorderMedicine.class));
        _buttonMedicineOrder.setAlpha(_buttonMedicineOrder.isClickable() ? 1.0f : Styles.disabledButtonAlpha());
		_buttonPrescriptionReminder.setClickable(_prescriptionContainer.getSelectCommand() != null && _prescriptionContainer.getSelectCommand().canExecute(ContainerReminders.class));
        _buttonPrescriptionReminder.setAlpha(_buttonPrescriptionReminder.isClickable() ? 1.0f : Styles.disabledButtonAlpha());
	}
	
	public void onClick(View v) {
		super.onClick(v);
		
		if (v == _buttonPrescriptionOrder) {
			_prescriptionContainer.getSelectCommand().execute(ContainerPreorderPrescription.class);
		} else if (v == _buttonMedicineOrder) {
			_prescriptionContainer.getSelectCommand().execute(ContainerPreorderMedicine.class);
		} else if (v == _buttonPrescriptionReminder) {
			_prescriptionContainer.getSelectCommand().execute(ContainerEventPrescription.class);
		}
	}
	
	public void load() {
		super.load();
		
		getNavigationView().getTitleLabel().setText(R.string.ContainerPrescriptionTitle);
        // The user view is shown on load and hidden on unload, matching this template's lifetime.
        _userView.show();
		_prescriptionContainer.getSelectCommand().setListener(this);
	}
	
	public void hide() {
		super.hide();
		
		_prescriptionContainer.getSelectCommand().setListener(null);
	}

    public void unload() {
        super.unload();

        _userView.hide();
    }
	
	protected void loadView() {
		super.loadView();

        // The user view is built from the container's user, added first, and given half the
        // default margin on the left, right and top.
        _userView = new UserView(getContext(), _prescriptionContainer.getUser());
        _userView.setListener(this);

        LinearLayout.LayoutParams layoutParamsView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsView.leftMargin = Styles.marginDefaultHalf();
        layoutParamsView.rightMargin = Styles.marginDefaultHalf();
        layoutParamsView.topMargin = Styles.marginDefaultHalf();
        _scrollContentView.addView(_userView, layoutParamsView);

		// The grid is a RelativeLayout in which each button is pinned to one corner by two
		// alignment rules.
		_buttonsView = new RelativeLayout(getContext());
		_buttonPrescriptionOrder = addButtonWithImageName(R.drawable.button_reservation_prescription, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
        _buttonMedicineOrder = addButtonWithImageName(R.drawable.button_reservation_drugs, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);
        _buttonPrescriptionReminder = addButtonWithImageName(R.drawable.button_remember_prescription, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bottom-right cell only fills out the grid: it is not stored, is made unclickable and
        // is always dimmed.
        View buttonMedicineReminder = addButtonWithImageName(R.drawable.button_orange_empty, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonMedicineReminder.setClickable(false);
        buttonMedicineReminder.setAlpha(Styles.disabledButtonAlpha());

        // The grid's size is the sum of the two top buttons' bitmap widths and of their heights.
        // For example, two 300 by 200 bitmaps give 600 by 400, enough for four images of those
        // sizes.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(_buttonMedicineOrder.getLayoutParams().width + _buttonPrescriptionOrder.getLayoutParams().width, _buttonMedicineOrder.getLayoutParams().height + _buttonPrescriptionOrder.getLayoutParams().height);
		layoutParams.topMargin = Styles.marginSmall();
		_scrollContentView.addView(_buttonsView, layoutParams);
	}
	
	/**
	 * Wraps a drawable resource in an ImageView sized to its bitmap's pixel width and height, with
	 * this template as click listener. The view is added to the grid with up to two alignment
	 * rules, and a rule value of 0 or less is skipped. The cast requires the resource to be a
	 * BitmapDrawable.
	 */
	private View addButtonWithImageName(int imageResId, int alignType1, int alignType2) {
		BitmapDrawable drawable = (BitmapDrawable)getContext().getResources().getDrawable(imageResId);
		ImageView imageView = new ImageView(getContext());
		imageView.setImageDrawable(drawable);
		imageView.setOnClickListener(this);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
		if (alignType1 > 0) {
			layoutParams.addRule(alignType1);
		}
		if (alignType2 > 0) {
			layoutParams.addRule(alignType2);
		}
		_buttonsView.addView(imageView, layoutParams);
		
		return imageView;
	}

    /**
     * Touches on the user view are always allowed on this screen.
     */
    public boolean userViewTouchEnabled(UserView userView) {
        return true;
    }

    /**
     * A touch on the user view opens the profile container.
     */
    public void userViewTouched(UserView userView) {
        _prescriptionContainer.getSelectCommand().execute(ContainerProfile.class);
    }
}
