/*
 * Builds a fixed, left-aligned imprint page of seven sections, each a headline string followed by
 * its body string from resources, on top of the shared imprint styling and title.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.view.Gravity;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;

public class ContainerImprintTemplate extends ContainerImprintBaseTemplate {

	public ContainerImprintTemplate(ContainerBase container, Context context) {
		super(container, context);
		// The views are built first, and viewDidLoad is called only once they exist.
		loadView();
		viewDidLoad();
	}

	@Override
	protected void loadView() {
		// The calls run in pairs: true marks the headline and false its body text, in the order
		// they appear on screen.
		super.loadView();
		addText(R.string.ImprintHeaderOne, Gravity.LEFT, true, 0);
		addText(R.string.ImprintTextNamesOne, Gravity.LEFT, false, 0);
		addText(R.string.ImprintHeaderTwo, Gravity.LEFT, true, 0);
		addText(R.string.ImprintTextNamesTwo, Gravity.LEFT, false, 0);
		addText(R.string.ImprintAdressHeader, Gravity.LEFT, true, 0);
		addText(R.string.ImprintAdressText, Gravity.LEFT, false, 0);
		addText(R.string.ImprintControllingInstitutionHeader, Gravity.LEFT, true, 0);
		addText(R.string.ImprintControllingInstitutionText, Gravity.LEFT, false, 0);
		addText(R.string.ImprintConceptByHeader, Gravity.LEFT, true, 0);
		addText(R.string.ImprintConceptByText, Gravity.LEFT, false, 0);
		addText(R.string.ImprintDisclaimerHeader, Gravity.LEFT, true, 0);
		addText(R.string.ImprintDisclaimerText, Gravity.LEFT, false, 0);
		addText(R.string.ImprintLiabilityHeader, Gravity.LEFT, true, 0);
		addText(R.string.ImprintLiabilityText, Gravity.LEFT, false, 0);
	}
}
