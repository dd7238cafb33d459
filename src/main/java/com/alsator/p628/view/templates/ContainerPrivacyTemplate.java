/*
 * A static privacy page: a headline, then two header and body pairs, all left-aligned, added in
 * display order through the inherited addText. Headers and the headline pass true, and the body
 * texts pass false. The constructor builds the view with loadView and then calls viewDidLoad.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.view.Gravity;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;

public class ContainerPrivacyTemplate extends ContainerImprintBaseTemplate {

	//region init

	public ContainerPrivacyTemplate(ContainerBase container, Context context)
	{
		super(container, context);
		loadView();
		viewDidLoad();
	}

	//endregion

	//region private methods

	protected void loadView()
	{
		super.loadView();

		addText(R.string.PrivacyHeadline, Gravity.LEFT, true, 0);

		addText(R.string.PrivacyHeaderOne, Gravity.LEFT, true, 0);
		addText(R.string.PrivacyTextOne, Gravity.LEFT, false, 0);

		addText(R.string.PrivacyHeaderTwo, Gravity.LEFT, true, 0);
		addText(R.string.PrivacyTextTwo, Gravity.LEFT, false, 0);
	}

	//endregion
}
