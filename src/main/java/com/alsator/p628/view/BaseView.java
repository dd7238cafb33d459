/*
 * Abstract RelativeLayout base for the app's views: it holds the shared Model and offers empty
 * lifecycle hooks for subclasses to override. Subclasses call loadView from their constructors to
 * build their children. Owners then drive load, show, hide and unload, and dispose drops the model
 * reference. addButton builds a styled, full-width TextView button but leaves placing it to the
 * caller.
 */
package com.alsator.p628.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.model.Model;
import com.alsator.p628.view.styles.Styles;

public abstract class BaseView extends RelativeLayout
{
	protected Model _model;

	public BaseView(Context context)
	{
		super(context);
		_model = Model.getInstance();
	}

	protected TextView addButton(int titleId)
	{
		return addButton(titleId, R.drawable.bg_button);
	}

	protected TextView addButton(int titleId, int buttonBg)
	{
		// The cast requires a bitmap resource; any other drawable type throws ClassCastException.
		BitmapDrawable bitmapDrawable = (BitmapDrawable)getContext().getResources().getDrawable(buttonBg);

		TextView button = new TextView(getContext());
		button.setBackgroundDrawable(bitmapDrawable);
		button.setTextColor(Color.WHITE);
		// A title id of 0 or less leaves the button without text.
		if (titleId > 0)
		{
			button.setText(titleId);
		}
		button.setGravity(Gravity.CENTER);
		button.setTypeface(Styles.fontRegular());
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());

		// LinearLayout params, because these buttons go into a vertical LinearLayout.
		// DialogView.addButton reads the height from these params.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonParams.leftMargin = Styles.marginDefaultHalf();
		buttonParams.rightMargin = Styles.marginDefaultHalf();
		button.setLayoutParams(buttonParams);

		return button;
	}

	protected void loadView()
	{
	}

	protected void viewDidLoad()
	{
	}

	public void load()
	{
	}

	public void show()
	{
	}

	public void hide()
	{
	}

	public void unload()
	{
	}

	public void dispose()
	{
		// After dispose, any method that touches _model throws NullPointerException, so dispose
		// must come last.
		_model = null;
	}

}
