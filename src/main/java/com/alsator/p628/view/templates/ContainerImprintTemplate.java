package com.alsator.p628.view.templates;

import android.content.Context;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;

public class ContainerImprintTemplate extends ContainerImprintBaseTemplate {

	/**
	 * The view is built here after super returns. viewDidLoad must follow loadView.
	 */
	public ContainerImprintTemplate(ContainerBase controller, Context context) {
		super(controller, context);
		loadView();
		viewDidLoad();
	}

	@Override
	protected void loadView() {
		super.loadView();
		// The entries alternate header and body. true marks a headline, which the base class gives
		// a top margin.
		addText(R.string.ImprintHeaderOne, 3, true, 0);
		addText(R.string.ImprintTextNamesOne, 3, false, 0);
		addText(R.string.ImprintHeaderTwo, 3, true, 0);
		addText(R.string.ImprintTextNamesTwo, 3, false, 0);
		addText(R.string.ImprintAdressHeader, 3, true, 0);
		addText(R.string.ImprintAdressText, 3, false, 0);
		addText(R.string.ImprintControllingInstitutionHeader, 3, true, 0);
		addText(R.string.ImprintControllingInstitutionText, 3, false, 0);
		addText(R.string.ImprintConceptByHeader, 3, true, 0);
		addText(R.string.ImprintConceptByText, 3, false, 0);
		addText(R.string.ImprintDisclaimerHeader, 3, true, 0);
		addText(R.string.ImprintDisclaimerText, 3, false, 0);
		addText(R.string.ImprintLiabilityHeader, 3, true, 0);
		addText(R.string.ImprintLiabilityText, 3, false, 0);
	}
}
