/*
 * Base for imprint-style text screens: on load it sets the navigation title to the imprint title.
 * It also restyles every text built through the four-argument addText as black with extra line
 * spacing, a top margin only for headlines and no bottom margin.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.view.styles.Styles;

public abstract class ContainerImprintBaseTemplate extends ContainerBaseTemplate {

	public ContainerImprintBaseTemplate(ContainerBase container, Context context) {
		super(container, context);
	}

	public void load() {
		super.load();
		getNavigationView().getTitleLabel().setText(R.string.ContainerImprintTitle);
	}

	@Override
	protected TextView addText(String text, int textAligment, boolean asHeadline, int substractMargin) {
		TextView view = super.addText(text, textAligment, asHeadline, substractMargin);
		view.setTextColor(Color.BLACK);
		// Adds fontSizeMedium pixels to each line and halves the font's own spacing.
		view.setLineSpacing(Styles.fontSizeMedium(), 0.5f);
		
		// The cast requires that super.addText placed the view in a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.topMargin = asHeadline ? Styles.marginDefault() : 0;
		params.bottomMargin = 0;
		
		return view;
	}
}
