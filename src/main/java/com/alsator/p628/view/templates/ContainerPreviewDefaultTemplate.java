/*
 * A preview tile that shows the container's title as one line of text, vertically centred in the
 * fixed-height tile. A tap anywhere on the tile goes through onClick to select, which notifies the
 * listener. Subclasses reuse _button and must call loadView themselves.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.view.styles.Styles;

public class ContainerPreviewDefaultTemplate extends ContainerPreviewBaseTemplate implements View.OnClickListener {

	//region fields

	protected TextView _button;

	//endregion

	//region init

	public ContainerPreviewDefaultTemplate(Context context)
	{
		super(context);
	}

	public ContainerPreviewDefaultTemplate(ContainerBase container, Context context)
	{
		super(container, context);
		// subclasses call loadView themselves once their own fields are set
		if (this.getClass() == ContainerPreviewDefaultTemplate.class)
			loadView();
	}

	//endregion

	//region dispose

	public void dispose()
	{
		// Removes the click handler that loadView installed.
		setOnClickListener(null);
		super.dispose();
	}

	//endregion

	//region events

	public void onClick(View button)
	{
		select();
	}

	//endregion

	//region private methods

	protected void loadView()
	{
		super.loadView();

		// Protected so subclasses can change the label after super.loadView, as the reminder
		// template does.
		_button = new TextView(getContext());
		_button.setSingleLine();
		_button.setTextColor(Styles.colorGrayDark());
		_button.setTypeface(Styles.fontRegular());
		_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeMedium());
		// Needs a non-null container; the Context-only constructor never calls loadView.
		_button.setText(_container.getTitle());

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Centres the label inside the tile, whose height was set by the base loadView.
		params.addRule(CENTER_VERTICAL);

		addView(_button, params);

		setOnClickListener(this);
	}

	//endregion
}
