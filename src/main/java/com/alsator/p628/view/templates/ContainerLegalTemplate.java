/*
 * Shows a legal menu with a headline, a question text and two buttons. A press on either button
 * runs the container's select command with the class of the target container, ContainerImprint or
 * ContainerPrivacy.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerImprint;
import com.alsator.p628.valueObjects.ContainerLegal;
import com.alsator.p628.valueObjects.ContainerPrivacy;

public class ContainerLegalTemplate extends ContainerImprintBaseTemplate {

	private ContainerLegal _legalContainer;

	private TextView _imprintButton;

	private TextView _privacyButton;

	/**
	 * The container must be a ContainerLegal. It is stored before loadView, and the views are
	 * then built and finished.
	 */
	public ContainerLegalTemplate(ContainerBase container, Context context) {
		super(container, context);
		_legalContainer = (ContainerLegal) container;
		loadView();
		viewDidLoad();
	}

	public void onClick(View button) {
		// The base handling runs first; the buttons are then matched by reference against the
		// views stored in loadView.
		super.onClick(button);
		if (button == _imprintButton) {
			// The command receives a class rather than an instance, so the receiver decides how to
			// open that screen.
			_legalContainer.getSelectCommand().execute(ContainerImprint.class);
		} else if (button == _privacyButton) {
			_legalContainer.getSelectCommand().execute(ContainerPrivacy.class);
		}
	}

	@Override
	protected void loadView() {
		super.loadView();
		addText(R.string.ImprintHeadline, Gravity.LEFT, true, 0);
		addText(R.string.ImprintQuestionText, Gravity.LEFT, false, 0);
		// The returned views are kept so that onClick can tell the two buttons apart.
		_imprintButton = addButton(R.string.ImprintHeadline);
		_privacyButton = addButton(R.string.PrivacyHeadline);
	}
}
