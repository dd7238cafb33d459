/*
 * Full-screen overlay that shows the model's visible dialog, tracking the model's visibleDialog
 * property between load and hide. Each change runs updateState, which takes the old template down
 * and then builds the new one inside a centred vertical layout. That layout holds the OK, Delete
 * and Cancel buttons and sits over a dimmed background. A button click sets the dialog's state
 * from the button's tag and runs the close command if it can execute. The view is GONE while no
 * dialog is shown.
 */
package com.alsator.p628.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.DialogBase;
import com.alsator.p628.view.selectors.DialogTemplateSelector;
import com.alsator.p628.view.styles.Styles;
import com.alsator.p628.view.templates.DialogBaseTemplate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DialogView extends BaseView implements PropertyChangeListener, View.OnClickListener
{
	/**
	 * Tags stored on the buttons so onClick can tell which one was pressed.
	 */
	private final int ButtonTagOk  = 1;
	private final int ButtonTagDelete  = 2;
	private final int ButtonTagCancel = 3;

	private LinearLayout _dialogView;
	/**
	 * Null while no dialog is shown; showDialog and hideVisibleTemplate keep this rule.
	 */
	private DialogBaseTemplate _visibleTemplate;

	public DialogView(Context context)
	{
		super(context);

		loadView();
		viewDidLoad();
	}

	@Override
	public void dispose()
	{
		if (_visibleTemplate != null)
			_visibleTemplate.dispose();

		super.dispose();
	}

	private void updateState(boolean animated)
	{
		if (_model.getVisibleDialog() != null)
		{
			// The same dialog is already shown, so nothing is rebuilt.
			if (_visibleTemplate != null && _visibleTemplate.getDialog() == _model.getVisibleDialog())
			{
				return;
			}

			hideVisibleTemplate(animated);
			showDialog(_model.getVisibleDialog(), animated);
		}
		else
		{
			hideVisibleTemplate(animated);
		}
	}

	@Override
	public void onClick(View v)
	{
		if ((Integer)v.getTag() == ButtonTagOk)
		{
			_visibleTemplate.getDialog().setState(DialogBase.States.Saved);
		}
		else if ((Integer)v.getTag() == ButtonTagDelete)
		{
			_visibleTemplate.getDialog().setState(DialogBase.States.Deleted);
		}
		else if ((Integer)v.getTag() == ButtonTagCancel)
		{
			_visibleTemplate.getDialog().setState(DialogBase.States.Cancelled);
		}

		// Runs after any of the three buttons, once the state has been set.
		if (_visibleTemplate.getDialog().getCloseCommand().canExecute(null))
			_visibleTemplate.getDialog().getCloseCommand().execute(null);
	}

	private void showDialog(DialogBase dialog, boolean animated)
	{
		// The first dialog after none makes the overlay visible again. The background stays
		// transparent until the dialog is fully built.
		if (_visibleTemplate == null)
		{
			this.setVisibility(View.VISIBLE);
			this.setBackgroundColor(Color.TRANSPARENT);
		}

		_visibleTemplate = DialogTemplateSelector.selectTemplateForDialog(dialog, getContext());
		_visibleTemplate.load();

		// A new container for each dialog. The private addButton adds into this field, so it must
		// be set before the buttons below.
		_dialogView = new LinearLayout(getContext());
		_dialogView.setOrientation(LinearLayout.VERTICAL);
		_dialogView.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams dialogViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialogViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		dialogViewParams.leftMargin = Styles.marginDefault();
		dialogViewParams.rightMargin = Styles.marginDefault();

		this.addView(_dialogView, dialogViewParams);

		LinearLayout.LayoutParams visibleTemplateParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		_dialogView.addView(_visibleTemplate, visibleTemplateParams);

		if (_visibleTemplate.getIsOkButtonAvailable() || _visibleTemplate.getIsCancelButtonAvailable() || _visibleTemplate.getIsDeleteButtonAvailable())
		{
			// The first button gets the default margin plus a half margin, and each later one gets
			// only a half. Example: with OK and Cancel, OK's top is default+half and Cancel's is
			// half; with only Cancel, it is default+half.
			int buttonTopMargin = Styles.marginDefault();

			if (_visibleTemplate.getIsOkButtonAvailable())
			{
				buttonTopMargin += Styles.marginDefaultHalf();
				addButton(_visibleTemplate.getOkButtonTitle(), ButtonTagOk, buttonTopMargin);
				buttonTopMargin = 0;
			}

			if (_visibleTemplate.getIsDeleteButtonAvailable())
			{
				buttonTopMargin += Styles.marginDefaultHalf();
				addButton(R.string.DialogDelete, ButtonTagDelete, buttonTopMargin);
				buttonTopMargin = 0;
			}

			if (_visibleTemplate.getIsCancelButtonAvailable())
			{
				buttonTopMargin += Styles.marginDefaultHalf();
				addButton(_visibleTemplate.getCancelButtonTitle(), ButtonTagCancel, buttonTopMargin);
			}
		}

		// Black at alpha 153 of 255, roughly 60 percent dimming behind the dialog.
		this.setBackgroundColor(Color.argb(153, 0, 0, 0));

		_visibleTemplate.show();
	}

	private void hideVisibleTemplate(boolean animated)
	{
		if (_visibleTemplate != null)
		{
			// Both fields are cleared before the old template is taken down, using local copies.
			// The template is unloaded but not disposed here; dispose() only disposes a template
			// that is still shown.
			DialogBaseTemplate visibleTemplate = _visibleTemplate;

			final View dialogView = _dialogView;

			_dialogView = null;
			_visibleTemplate = null;

			visibleTemplate.hide();
			removeView(dialogView);
			visibleTemplate.unload();

			// Stays visible when the model already holds another dialog, since updateState shows
			// that one right after.
			this.setVisibility(_model.getVisibleDialog() == null ? View.GONE : View.VISIBLE);			
		}
	}

	@Override
	public void load()
	{
		super.load();
		// Registered before updateState, which shows any dialog that is already visible, without
		// animation.
		_model.addPropertyChangeListener("visibleDialog", this);
		// Being clickable, the overlay consumes taps on the dimmed area instead of passing them
		// beneath.
		this.setClickable(true);
		this.setVisibility(View.GONE);
		updateState(false);
	}

	@Override
	public void hide()
	{
		super.hide();
		_model.removePropertyChangeListener("visibleDialog", this);

		// The shown template is taken down, so load() shows the model's visible dialog again.
		hideVisibleTemplate(false);
	}

	/**
	 * Sets a tag, makes this view the click listener, and adds the button to _dialogView with the
	 * given top margin. It keeps the height from the base addButton params.
	 */
	private View addButton(int titleId, Object tag, int topMargin)
	{
		TextView button = addButton(titleId);
		button.setTag(tag);
		button.setOnClickListener(this);

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, button.getLayoutParams().height);
		buttonParams.topMargin = topMargin;
		_dialogView.addView(button, buttonParams);

		return button;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getSource() == _model && evt.getPropertyName().equals("visibleDialog"))
		{
			updateState(true);
		}
	}
}
