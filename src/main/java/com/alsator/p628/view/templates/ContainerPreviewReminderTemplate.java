/*
 * Extends the default tile so its single title line becomes two lines: a reminder label, then the
 * fire date and time, with the tile growing in height to fit. The parent constructor skips
 * loadView for subclasses, so this constructor stores the ContainerReminder first and then calls
 * loadView once. The label comes from the reminder's event subtype and, for injections, from the
 * reminder index.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerEventDoctor;
import com.alsator.p628.valueObjects.ContainerEventGeneral;
import com.alsator.p628.valueObjects.ContainerEventInjection;
import com.alsator.p628.valueObjects.ContainerEventPrescription;
import com.alsator.p628.valueObjects.ContainerReminder;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ContainerPreviewReminderTemplate extends ContainerPreviewDefaultTemplate {

	//region fields

	private ContainerReminder _reminderContainer;

	//endregion

	//region init

	public ContainerPreviewReminderTemplate(Context context)
	{
		super(context);
	}

	public ContainerPreviewReminderTemplate(ContainerBase container, Context context)
	{
		super(container, context);
		// Set before loadView because getTitleForEvent and the date formatting read it.
		_reminderContainer = (ContainerReminder) container;
		loadView();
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

		// The label from super.loadView is switched to multiline, and the tile height changes from
		// the fixed itemHeightDefault to WRAP_CONTENT so both lines fit.
		_button.setSingleLine(false);
		((LinearLayout.LayoutParams) getLayoutParams()).height = LayoutParams.WRAP_CONTENT;

		// Weekday abbreviation, day.month.year, then 24-hour time and the literal word. The
		// default locale decides the weekday names.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd.MM.yyyy, HH:mm 'Uhr'", Locale.getDefault());
		// Replaces the container title set by super.loadView with the label line and the date
		// line.
		_button.setText(String.format("%s\n%s", getTitleForEvent(), dateFormatter.format(_reminderContainer.getFireDate())));
	}

	private String getTitleForEvent()
	{
		// 0 means that no resource was chosen. An injection whose index is not 0, 1 or 2, or an
		// event of another type, ends up with an empty string.
		int resourceID = 0;
		if (_reminderContainer.getEvent() instanceof ContainerEventInjection)
		{
			// reminder index: 0 = before injection, 1 = injection, 2 = comedication
			switch (_reminderContainer.getIndex())
			{
				case 0:
					resourceID = R.string.EventInjectionReminderPreviewPre;
					break;
				case 1:
					resourceID = R.string.EventInjectionReminderPreview;
					break;
				case 2:
					resourceID = R.string.EventInjectionReminderPreviewComedication;
					break;
			}
		}
		else if (_reminderContainer.getEvent() instanceof ContainerEventPrescription)
			resourceID = R.string.EventPrescriptionReminderPreview;
		else if (_reminderContainer.getEvent() instanceof ContainerEventDoctor)
			return ((ContainerEventDoctor) _reminderContainer.getEvent()).getDoctor().getDisplayName();
		else if (_reminderContainer.getEvent() instanceof ContainerEventGeneral)
			return _reminderContainer.getEvent().getTitle();

		// The string is looked up only when one of the branches above chose a resource.
		return resourceID != 0 ? getContext().getResources().getString(resourceID) : "";
	}

	//endregion
}
