/*
 * Reminder that keeps its interval in the property store and its event and fire date in fields;
 * getIndex finds its position among the event's reminders.
 */
package com.alsator.p628.valueObjects;

import java.util.Date;

public class ContainerReminder extends ContainerBase {

	public final static String PropertyInterval = "interval";

	private ContainerEvent _event;

	public Integer getInterval() {
		Object intervalObject = getProperty(PropertyInterval);

		// The cast truncates, so a stored 15.9 yields 15; a missing value returns null, and any
		// type other than Double or Integer fails the final cast.
		if (intervalObject != null && intervalObject instanceof Double) {
			// a Double value is converted to Integer and stored back
			intervalObject = (int) ((double) ((Double) intervalObject));
			setProperty(PropertyInterval, intervalObject);
		}

		return (Integer) intervalObject;
	}

	public void setInterval(Integer interval) {
		setProperty(PropertyInterval, interval);
	}

	public ContainerEvent getEvent() {
		return _event;
	}

	public void setEvent(ContainerEvent event) {
		_event = event;
	}

	public Date getFireDate() {
		return _fireDate;
	}

	private Date _fireDate;

	public void setFireDate(Date value) {
		_fireDate = value;
	}

	public Integer getIndex() {
		// Matches by identity over the event's reminder children and returns 0 with no event, no
		// children or no match, the same as the first position.
		if (_event != null && _event.getReminders().getChildren() != null) {
			for (int index = 0; index < _event.getReminders().getChildren().length; index++) {
				ContainerReminder reminder = (ContainerReminder) _event.getReminders()
						.getChildren()[index];

				if (reminder == this)
					return index;
			}
		}

		return 0;
	}

}
