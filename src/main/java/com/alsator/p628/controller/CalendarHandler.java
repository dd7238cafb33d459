/*
 * Manages the calendar's events and reminders, driven by the model's stack of opened containers.
 * When a calendar, day list, event or reminder list is pushed, this class loads its data from the
 * Events and Reminders tables and attaches RelayCommands; those commands call back into
 * relayCommandCanExecute and relayCommandExecute here. Saving an injection or prescription event
 * rewrites its series of repeated rows for the next twelve months. Every full save or delete
 * reschedules alarms for reminders due in the next three months. The scheduled notification ids
 * are kept in shared preferences, so a notification that opens the app can be matched on resume
 * and its event opened.
 */
package com.alsator.p628.controller;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.alsator.p628.MainActivity;
import com.alsator.p628.NotificationsReceiver;
import com.alsator.p628.R;
import com.alsator.p628.commands.RelayCommand;
import com.alsator.p628.globals.Globals;
import com.alsator.p628.model.Database;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerCalendar;
import com.alsator.p628.valueObjects.ContainerContact;
import com.alsator.p628.valueObjects.ContainerEvent;
import com.alsator.p628.valueObjects.ContainerEventDoctor;
import com.alsator.p628.valueObjects.ContainerEventGeneral;
import com.alsator.p628.valueObjects.ContainerEventInjection;
import com.alsator.p628.valueObjects.ContainerEventPrescription;
import com.alsator.p628.valueObjects.ContainerEvents;
import com.alsator.p628.valueObjects.ContainerReminder;
import com.alsator.p628.valueObjects.ContainerReminders;
import com.alsator.p628.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * The constructor adds this handler as a listener of the opened-containers stack, and dispose
 * removes it again. Before that, the constructor runs two one-time data fixes, and those fixes can
 * schedule alarms.
 */
public class CalendarHandler extends ContactsCalenderBaseHandler {

	/**
	 * Name of the shared preferences file that holds all the keys below.
	 */
	private static final String SharedPreferencesKey = "CalendarHandlerSharedPreferencesKey";
	/**
	 * Holds the ids of the currently scheduled notifications, joined with semicolons; each
	 * reschedule replaces the whole list.
	 */
	private static final String SettingsKeyNotifications = "Notifications";
	/**
	 * Once this flag is true, fixWrongReminders returns without touching the database.
	 */
	private static final String SettingsKeyFixWrongReminder = "FixWrongReminder";
	private static final String SettingsKeyFixOldPrescriptionIntervals = "FixOldPrescriptionIntervals";
	
	/**
	 * Intent extra holding the id of the event that a scheduled notification belongs to.
	 */
	private static final String NotificationKeyEventId = "CalendarHandlerEventId";
	
	public CalendarHandler() {
		super();
		
		// Both fixes run on every construction, but each returns at once when its preferences flag
		// is already set.
		fixWrongReminders();
		fixOldPrescriptionIntervals();
		
		_model.getOpenedContainers().addListener(this);
	}
	
	@Override
	public void dispose() {
		// Undoes the registration made in the constructor, so a disposed handler no longer
		// receives push and pop callbacks.
		_model.getOpenedContainers().removeListener(this);
		
		super.dispose();
	}
	
	/**
	 * For doctor and general events, negates any positive reminder interval so that it means
	 * seconds before the start, e.g. 86400 becomes -86400. Intervals of zero or below are left as
	 * they are. It then reschedules the alarms, because fire dates come from these intervals, and
	 * sets the flag so the fix never runs again.
	 */
	private void fixWrongReminders() {
		SharedPreferences settings = getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
		if(!settings.getBoolean(SettingsKeyFixWrongReminder, false)) {	
			// Correct wrong saved data
			// reminder interval is set to backwards
			String[] typeClasses = new String[] {ContainerEventDoctor.class.getSimpleName(), ContainerEventGeneral.class.getSimpleName()};
			for(String typeClass : typeClasses) {
				// Only the id column is needed, to find the reminder rows that belong to each
				// event.
				ArrayList<ContentValues> loadedEvents = _database.select("Events", "typeClass='"+typeClass+"'", new String[] {"id"});
				for(ContentValues loadedEvent : loadedEvents) {
					ArrayList<ContentValues> loadedReminders = _database.select("Reminders", "eventId='"+loadedEvent.getAsString("id") +"'");
					for(ContentValues loadedReminder : loadedReminders) {
						if(loadedReminder.getAsInteger("interval") > 0) {
							loadedReminder.put("interval", -loadedReminder.getAsInteger("interval"));
							// Moves the value to the quoted 'index' key, which is the same key
							// saveEvent uses for this column. The plain key is then removed, so
							// only the quoted one is written.
							loadedReminder.put("'index'", loadedReminder.getAsInteger("index"));
							loadedReminder.remove("index");
							
							_database.save("Reminders", loadedReminder, "eventId='"+loadedReminder.getAsString("eventId")+"'");
						}
					}
				}
			}
			// Rescheduling here makes the alarms follow the corrected fire dates straight away.
			updateRemindersNotifications();
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(SettingsKeyFixWrongReminder, true);
			editor.commit();
		}
	}

	/**
	 * Takes the first stored prescription series head (a row with no parentId) and deletes its
	 * repeated rows. It maps interval 1 to 4 weeks and interval 3 to 12 weeks, then saves it
	 * through the one-argument saveEvent, which regenerates the series at the new weekly step and
	 * reschedules alarms. Any other interval is saved unchanged. The flag is set even when no
	 * prescription exists.
	 */
	private void fixOldPrescriptionIntervals() {
		SharedPreferences settings = getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
		if(!settings.getBoolean(SettingsKeyFixOldPrescriptionIntervals, false)) {
			// Correct old stored prescription events
			// Interval 1 -> 4 weeks (1 month) and 3 -> 12 weeks (3 months)
			String typeClass = ContainerEventPrescription.class.getSimpleName();
			// Only head rows are selected, and only the first of them is changed.
			ArrayList<ContentValues> loadedEvents = _database.select("Events", "typeClass='" + typeClass + "' AND parentId IS NULL");
			// Delete the repeated events
			if (loadedEvents.size() > 0) {
				// Clear all repeated items
				ContentValues loadedEvent = loadedEvents.get(0);
				ContainerEventPrescription event = new ContainerEventPrescription();
				event.setIdentifier(loadedEvent.getAsString("id"));
				// Loading fills in every stored column and the reminders, so the save below writes
				// them back instead of dropping them.
				loadEvent(event);
				_database.remove("Events", "parentId='" + event.getIdentifier() + "'");
				
				// Set new interval
				if(event.getInterval() != null) {
					// Example: a stored 3 becomes 12, so the regenerated copies are spaced 12
					// weeks apart by the WEEK_OF_YEAR step in saveEvent.
					int interval = event.getInterval();
					if(interval == 1)
						// Monthly
						interval = 4;
					else if(interval == 3)
						interval = 12;
					
					event.setInterval(interval);
					saveEvent(event);
				}
			}
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(SettingsKeyFixOldPrescriptionIntervals, true);
			editor.commit();
		}
	}

	/**
	 * Returns true only if the id is in the list written by the most recent reschedule. An id from
	 * an alarm that a later reschedule replaced is rejected. An empty or missing list always gives
	 * false.
	 */
	private boolean canHandleNotification(String notificationId) {
		SharedPreferences settings = getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
		String notificationIdsString = settings.getString(SettingsKeyNotifications, "");
		if (notificationIdsString != null && notificationIdsString.length() != 0) {
			String[] notificationIds = notificationIdsString.split(";");
			for (String existingNotificationId : notificationIds) {
				if (existingNotificationId.equals(notificationId))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads the notification id from the activity's launch intent. If that id is still current, it
	 * looks up the stored typeClass of the event and creates an empty instance of that class. Only
	 * the event id is set; pushing the event lets stackDidPushObject call initializeEvent, which
	 * loads the rest.
	 */
	private void handleNotification() {
		// Check for internal notifications
		String notificationId = MainActivity.getSharedActivity().getIntent().getStringExtra(Globals.notificationsIdKey());
		// A notification opens its event once, so later resumes find it handled.
		MainActivity.getSharedActivity().getIntent().removeExtra(Globals.notificationsIdKey());
		if (notificationId != null && canHandleNotification(notificationId)) {
			// This extra was put on the intent by updateRemindersNotifications along with the
			// notification id.
			String notificationEventId = MainActivity.getSharedActivity().getIntent().getStringExtra(NotificationKeyEventId);

			// If no row has this id, properties stays null and nothing is opened.
			ArrayList<ContentValues> loadedEvents = _database.select("Events", "id='" + notificationEventId + "'", new String[] { "typeClass" });
			ContentValues properties = null;
			if (loadedEvents.size() > 0)
				properties = loadedEvents.get(0);

			if (properties != null) {
				ContainerEvent event = null;
				try {
					// The class is found by putting the stored simple name into the package of
					// ContainerEvent, e.g. "ContainerEventDoctor" becomes
					// com.alsator.p628.valueObjects.ContainerEventDoctor. An unknown name leaves
					// the event null, and it is ignored.
					Class<?> cls = Class.forName(ContainerEvent.class.getName().replace(ContainerEvent.class.getSimpleName(), "") + properties.getAsString("typeClass"));
					event = (ContainerEvent) cls.newInstance();
				} catch (Exception e) {
				}

				if (event != null) {
					event.setIdentifier(notificationEventId);
					_model.getOpenedContainers().push(event);
				}
			}
		}
	}
	
	/**
	 * First cancels every stored alarm. Each cancel builds a PendingIntent with the same request
	 * code (the id's hashCode) and the same receiver class; PendingIntent matching ignores extras,
	 * so the bare intent matches the scheduled one. It then schedules alarms for future reminders
	 * and stores the new id list. Reminders that produce no body text get no alarm.
	 */
	private void updateRemindersNotifications() {
		AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

		SharedPreferences settings = getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);

		// remove old notifications
		String notificationIdsString = settings.getString(SettingsKeyNotifications, "");
		if (notificationIdsString.length() > 0) {
			String[] notificationIds = notificationIdsString.split(";");
			for (String notificationId : notificationIds) {
				// define a pending intent
				Intent intent = new Intent(getContext(), NotificationsReceiver.class);
				// FLAG_CANCEL_CURRENT makes sure the matched PendingIntent is replaced instead of
				// reused, and the cancel call removes the alarm itself.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), notificationId.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
				alarmManager.cancel(pendingIntent);
			}
		}

		// Add new reminder
		notificationIdsString = "";
		// Covers three one-month windows starting today; e.g. from 10 March they are [10 Mar, 10
		// Apr), [10 Apr, 10 May) and [10 May, 10 Jun). The windows are half-open, so no event is
		// loaded twice.
		for (int i = 0; i <= 2; i++) {
			LocalDate minDate = new LocalDate().plusMonths(i);
			LocalDate maxDate = new LocalDate().plusMonths(i + 1);
			ArrayList<ContainerReminder> reminders = loadRemindersWithMinDateMaxDate(minDate.toDate(), maxDate.toDate());
			for (ContainerReminder reminder : reminders) {
				// Reminders whose fire time has already passed are skipped, so nothing is
				// scheduled for the past.
				if (reminder.getFireDate().before(new Date()))
					continue;

				String bodyText = null;
				if (reminder.getEvent() instanceof ContainerEventInjection) {
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

					// The injection text depends on the reminder's index. Case 0 shows the event's
					// start time and case 2 shows the reminder's own fire time. Any other index
					// leaves bodyText null, so no alarm is set.
					switch (reminder.getIndex()) {
					case 0:
						bodyText = String.format(Locale.getDefault(), getContext().getResources().getString(R.string.EventInjectionReminderNotificationTextPre),
								formatter.format(reminder.getEvent().getStartsOn()));
						break;
					case 1:
						bodyText = getContext().getResources().getString(R.string.EventInjectionReminderNotificationTextNow);
						break;
					case 2:
						bodyText = String.format(Locale.getDefault(), getContext().getResources().getString(R.string.EventInjectionReminderNotificationTextComedication),
								formatter.format(reminder.getFireDate()));
						break;
					default:
						break;
					}
				} else if (reminder.getEvent() instanceof ContainerEventPrescription) {
					bodyText = getContext().getResources().getString(R.string.EventPrescriptionReminderNotificationText);
				} else {
					// For doctor events, the doctor's display name takes the place of the event
					// title in the text.
					String title = reminder.getEvent().getTitle();
					if (reminder.getEvent() instanceof ContainerEventDoctor)
						title = ((ContainerEventDoctor) reminder.getEvent()).getDoctor().getDisplayName();

					SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
					bodyText = String.format(Locale.getDefault(), getContext().getResources().getString(R.string.EventReminderNotificationText),
							formatter.format(reminder.getEvent().getStartsOn()), title);
				}

				if (bodyText != null) {
					// A fresh id is made for each alarm. Its hashCode is the request code, so each
					// reminder gets its own PendingIntent.
					String notificationId = createGUID();

					// define a pending intent
					Intent intent = new Intent(getContext(), NotificationsReceiver.class);
					intent.putExtra(Globals.notificationsIdKey(), notificationId);
					intent.putExtra(Globals.notificationsTextKey(), bodyText);
					intent.putExtra(NotificationKeyEventId, reminder.getEvent().getIdentifier());

					// The extras carry the id, the text and the event id to NotificationsReceiver,
					// and later back into handleNotification.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), notificationId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

					// set fire date/time
					alarmManager.set(AlarmManager.RTC, reminder.getFireDate().getTime(), pendingIntent);

					// attach the notification to the date
					notificationIdsString += (notificationIdsString.length() == 0) ? notificationId : ";" + notificationId;
				}
			}
		}

		// The list is stored even when it is empty, so old ids can never match in
		// canHandleNotification.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SettingsKeyNotifications, notificationIdsString);
		editor.commit();
	}
	
	/**
	 * Gathers the reminders of every event that starts in [minDate, maxDate). Reminders with a
	 * null interval have no fire date, so they are left out.
	 */
	private ArrayList<ContainerReminder> loadRemindersWithMinDateMaxDate(Date minDate, Date maxDate) {
		ArrayList<ContainerEvent> events = loadEventsWithMinDateMaxDate(minDate, maxDate);
		ArrayList<ContainerReminder> reminders = new ArrayList<ContainerReminder>();
		for(ContainerEvent event : events)
			for(ContainerBase container : event.getReminders().getChildren()) {
				ContainerReminder reminder = (ContainerReminder) container;
				if(reminder.getInterval() != null)
					reminders.add(reminder);
			}
		return reminders;
	}

	/**
	 * Queries Events by startsOn, stored as Unix seconds as saveEvent writes it. The range is
	 * [min, max), or open-ended when maxDate is null. Each row becomes an instance of its stored
	 * typeClass and is fully loaded through loadEvent. Rows with an unknown class are skipped. The
	 * query has no ORDER BY, so the order of the result is not defined.
	 */
	private ArrayList<ContainerEvent> loadEventsWithMinDateMaxDate(Date minDate, Date maxDate) {
		ArrayList<ContainerEvent> events = new ArrayList<ContainerEvent>();
		
		String sql = "SELECT id, typeClass FROM Events";
		if(maxDate != null)
			sql += " where startsOn >= "+(int)(minDate.getTime()/1000)+" AND startsOn < "+(int)(maxDate.getTime()/1000)+"";
		else
			sql += " where startsOn >= "+(int)(minDate.getTime()/1000)+"";
			
		Cursor result = _database.getReadableDatabase().rawQuery(sql, null);
		
		// On an empty result, isAfterLast is already true, so the loop does not run and an empty
		// list is returned.
		result.moveToFirst();
		while (!result.isAfterLast()) {
			ContainerEvent event = null;
			try {
				// Resolves the stored simple name in the package of ContainerEvent, the same way
				// handleNotification does.
				Class<?> cls = Class.forName(ContainerEvent.class.getName().replace(ContainerEvent.class.getSimpleName(), "") + result.getString(result.getColumnIndex("typeClass")));
				event = (ContainerEvent) cls.newInstance();
			} 
			catch (Exception e) {
			}
			
			if(event != null) {
				events.add(event);
				
				event.setIdentifier(result.getString(result.getColumnIndex("id")));
				// Each event costs one more select in loadEvent, plus its reminder and contact
				// lookups.
				loadEvent(event);
			}
			result.moveToNext();
		}
		result.close();
		
		return events;
	}
	
	/**
	 * Looks at events from 14 days ago up to the start of today and takes the first series head
	 * injection the query returns. It returns true when that injection has already started and has
	 * not been confirmed. With notify set, it also asks the user to confirm the injection or move
	 * it. The return value is the same with or without notify.
	 */
	private boolean checkLastInjectionNotify(boolean notify) {
		LocalDate maxDate = new LocalDate();
		// toDate gives midnight, so on the 20th the window is 6th 00:00 to 20th 00:00, and
		// injections later today are not included.
		LocalDate minDate = maxDate.plusDays(-14);
		ArrayList<ContainerEvent> events = loadEventsWithMinDateMaxDate(minDate.toDate(), maxDate.toDate());
		// Find last original injection event
		ContainerEventInjection injectionEvent = null;
		for(ContainerEvent event : events) 
			if(event instanceof ContainerEventInjection && event.getParentId() == null) {
				injectionEvent = (ContainerEventInjection)event;
				break;
			}
		
		// Final validation of injection event
		if(injectionEvent == null)
			return false;
		if(injectionEvent.getStartsOn().after(new Date()))
			return false;
		if(injectionEvent.getConfirmedOn() != null)
			return false;
		
		// Confirm pull down
		if(notify) {
			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
			final String date = formatter.format(injectionEvent.getStartsOn());
			formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
			final String time = formatter.format(injectionEvent.getStartsOn());
			
			final ContainerEventInjection capturedInjection = injectionEvent;
			new AlertDialog.Builder(getContext())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.EventInjectionConfirmationDialogTitle)
			.setMessage(String.format(getContext().getResources().getString(R.string.EventInjectionConfirmationDialogText), time, date))
			.setPositiveButton(R.string.EventInjectionConfirmationDialogButtonConfirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
			    	  // confirm pulldown of injection
			    	  capturedInjection.setConfirmedOn(new Date());
			    	  // The two-argument save stores only this row. It does not regenerate the
			    	  // series and does not reschedule alarms.
			    	  saveEvent(capturedInjection, true);
			      }
			 })
			.setNegativeButton(R.string.EventInjectionConfirmationDialogButtonMove, new DialogInterface.OnClickListener() {
				// The event is pushed with isMoved set, so initializeEvent gives it a back command
				// and skips reloading. The user then edits the in-memory injection.
				public void onClick(DialogInterface dialog, int which) { 
					// Mark it as moved
					capturedInjection.setIsMoved(true);
			    	// Push Assistant
			    	_model.getOpenedContainers().push(capturedInjection);
			      }
			 })
			.show();
		}
		
		// Returning true with notify false still reports that an unconfirmed past injection
		// exists.
		return true;
	}
	
	/**
	 * Rebuilds the event's reminders from its stored rows. When intervalExists is set, the fire
	 * date is the start plus the interval in seconds; e.g. start 10:00 with -28800 gives 02:00.
	 * Rows without an interval keep a null interval and fire date. All reminders replace the
	 * event's current children.
	 */
	private void updateReminderForEvent(ContainerEvent event) {
		ArrayList<ContentValues> loadedReminders = _database.select("Reminders", "eventId='" + event.getIdentifier() + "'");
		ArrayList<ContainerReminder> reminders = new ArrayList<ContainerReminder>();
		for(ContentValues loadedReminder : loadedReminders) {			
			ContainerReminder reminder = new ContainerReminder();
			reminder.setEvent(event);
			if(loadedReminder.getAsBoolean("intervalExists")) {
				reminder.setInterval(loadedReminder.getAsInteger("interval"));
				// The 1000L factor makes the multiplication long, so large intervals do not
				// overflow int.
				reminder.setFireDate(new Date(event.getStartsOn().getTime() + reminder.getInterval()*1000L));
			}
			int index = loadedReminder.getAsInteger("index");
			// Places each reminder by its stored index. Example: rows with index 2, 0, 1 give
			// [r2], then [r0, r2], then [r0, r1, r2]. An index past the end is appended instead.
			if(index > reminders.size())
				reminders.add(reminder);
			else
				reminders.add(index, reminder);
		}
		
		event.getReminders().setChildren(reminders.toArray(new ContainerBase[0]));
	}

	/**
	 * Builds one day container for each day of the calendar's month, from the 1st through the last
	 * day inclusive, and loads the events of each day. The previous days list is replaced.
	 * Example: a February 2024 month gives 29 days.
	 */
	private void loadCalendar(ContainerCalendar calendar) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(calendar.getMonth());
		cal.set(java.util.Calendar.DAY_OF_MONTH, cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
		LocalDate lastDayOfMonth = new LocalDate(cal.getTimeInMillis());
		
		ArrayList<ContainerEvents> days = new ArrayList<ContainerEvents>();
		// The first day is taken from the last day's year and month, so both ends of the loop fall
		// in the same month.
		LocalDate currentDay = new LocalDate(lastDayOfMonth.getYear(), lastDayOfMonth.getMonthOfYear(), 1);
		do {
			ContainerEvents day = new ContainerEvents();
			day.setCalendar(calendar);
			day.setDay(currentDay.toDate());
			days.add(day);
			
			loadEvents(day);
			
			currentDay = currentDay.plusDays(1);
		} while (!currentDay.isAfter(lastDayOfMonth));
		
		calendar.setDays(days);
	}
	
	/**
	 * Loads the events starting in [day, next day) into the day container and points each event
	 * back at it.
	 */
	private void loadEvents(ContainerEvents events) {
	  	ArrayList<ContainerEvent> children = loadEventsWithMinDateMaxDate(events.getDay(), new LocalDate(events.getDay().getTime()).plusDays(1).toDate());
	  	for(ContainerEvent event : children)
	  		event.setEvents(events);
	  	events.setChildren(children.toArray(new ContainerBase[0]));
	}
	
	/**
	 * Copies every column except typeClass onto the event through setProperty. startsOn and
	 * confirmedOn are stored in seconds; a value of 0 or below becomes null, and e.g. 1700000000
	 * becomes Date(1700000000000). For a doctor event with a doctorId, the contact is loaded as
	 * well, and then the reminders are rebuilt. If no row has the id, the event is left untouched.
	 */
	private void loadEvent(ContainerEvent event) {
		ArrayList<ContentValues> loadedEvents = _database.select("Events", "id='" + event.getIdentifier() + "'");
		ContentValues loadedEvent = null;
		if (loadedEvents.size() > 0)
			loadedEvent = loadedEvents.get(0);
		
		if (loadedEvent != null) {
			for (String columnName : loadedEvent.keySet()) {
				if (columnName.equals("typeClass")) 
					continue;
				
				Object o = loadedEvent.get(columnName);
				if(columnName.equals("startsOn") || columnName.equals("confirmedOn")) {
					int timeInterval = loadedEvent.getAsInteger(columnName);
					o = timeInterval > 0 ? new Date(timeInterval*1000L) : null;
				}
				event.setProperty(columnName, o);
			}
			
			if(event instanceof ContainerEventDoctor) {
				ContainerEventDoctor doctorEvent = (ContainerEventDoctor)event;
				if(doctorEvent.getDoctorId() != null) {
					doctorEvent.setDoctor(new ContainerContact());
					doctorEvent.getDoctor().setIdentifier(doctorEvent.getDoctorId());
					loadContact(doctorEvent.getDoctor());
				}
			}
			
			updateReminderForEvent(event);
		}
	}
	
	/**
	 * Full save: regenerates the series when it applies, then reschedules all alarms. Callers that
	 * use the two-argument form with true skip both steps.
	 */
	private void saveEvent(ContainerEvent event) {
		saveEvent(event, false);
		updateRemindersNotifications();
	}
	
	/**
	 * Writes the event row and its reminders, and gives a new event a GUID first. Unless
	 * ignoreReoccouring is set or the event is moved, an injection or prescription event first
	 * rewrites its series: the old copies are removed and new ones saved, then its start and id
	 * are restored and the head is saved with parentId null.
	 */
	private void saveEvent(ContainerEvent event, boolean ignoreReoccouring) {
		if(event.getIdentifier() == null)
			// Generate new ID
			event.setIdentifier(createGUID());
		
		if(!ignoreReoccouring && !event.getIsMoved() && (event instanceof ContainerEventInjection || event instanceof ContainerEventPrescription)) {
			// Clear reoccurring events
			if(event.getParentId() == null)
				event.setParentId(event.getIdentifier());
			_database.remove("Events", "parentId='" + event.getParentId() + "'");
			// The copies start unconfirmed and get new GUIDs, because the identifier is null when
			// each recursive save runs.
			event.setConfirmedOn(null);
			event.setIdentifier(null);
			
			// Generate reoccurring events for next 12 months
			_database.beginTransaction();
			Date startDate = event.getStartsOn();
			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.setTime(event.getStartsOn());
			cal.add(java.util.Calendar.MONTH, 12);
			Date endDate = cal.getTime();
			java.util.Calendar currentDate = java.util.Calendar.getInstance();
			currentDate.setTime(event.getStartsOn());
			// The date is stepped before each save and checked only afterwards, so the last copy
			// is the first date past endDate. Example: a 12-week prescription from 1 Jan 2024
			// saves 25 Mar, 17 Jun, 9 Sep, 2 Dec and 24 Feb 2025.
			do {
				if(event instanceof ContainerEventInjection)
					currentDate.add(java.util.Calendar.DAY_OF_YEAR, ContainerEventInjection.IntervalDefaultDays);
				else if(event instanceof ContainerEventPrescription)
					currentDate.add(java.util.Calendar.WEEK_OF_YEAR, ((ContainerEventPrescription)event).getInterval());
					
                event.setStartsOn(currentDate.getTime());
                // The same object is saved again under a new id. The true flag stops this
                // recursion from entering the series branch, and each copy also gets its own
                // reminder rows.
                saveEvent(event, true);
                event.setIdentifier(null);
			} while(!currentDate.getTime().after(endDate));
			_database.endTransaction();
			
			// Restores the head's start date, id and null parent, so the code below writes the
			// head row itself.
			event.setStartsOn(startDate);
			event.setIdentifier(event.getParentId());
			event.setParentId(null);
		}
		
		String[] columnNames = _database.getColumnNames("Events");
		ContentValues values = new ContentValues();
		// typeClass is set first; the loop then skips it because values already holds it.
		values.put("typeClass", event.getClass().getSimpleName());
		for(String columnName : columnNames) {
			if (values.get(columnName) != null)
				continue;
			
			// Only properties that match a table column and are not null are written.
			Object property = event.getProperty(columnName);
			if(property != null) {
				if(property instanceof Date)
					property = (int)(((Date)property).getTime()/1000);
				Database.putObject(values, columnName, property); 
			} 
		}
		_database.save("Events", values, "id='"+event.getIdentifier()+"'");
		
		// Reminder rows are deleted and inserted again with index equal to their position, so
		// updateReminderForEvent restores the same order.
		_database.remove("Reminders", "eventId='" + event.getIdentifier() + "'");
		for (int i = 0; i < event.getReminders().getChildren().length; i++) {
			ContainerReminder reminder = (ContainerReminder)event.getReminders().getChildren()[i];
			
			ContentValues reminderValues = new ContentValues();
			reminderValues.put("'index'", i);
			reminderValues.put("eventId", event.getIdentifier());
			// intervalExists tells a null interval apart from a stored one, because the interval
			// column is omitted when it is null.
			reminderValues.put("intervalExists", (reminder.getInterval() == null) ? false : true);
			if(reminder.getInterval() != null)
				reminderValues.put("interval", reminder.getInterval());
			
			_database.save("Reminders", reminderValues);
		}
	}
	
	/**
	 * Removes the row and the reminders of this one id and reschedules the alarms; an event
	 * without an id is ignored. Delete commands are only created for event kinds without a series,
	 * so no copies with a parentId need removing.
	 */
	private void deleteEvent(ContainerEvent event) {
		if(event.getIdentifier() != null) {
			_database.remove("Events", "id='" + event.getIdentifier() + "'");
			_database.remove("Reminders", "eventId='" + event.getIdentifier() + "'");
			updateRemindersNotifications();
		}
	}
	
	/**
	 * Disposes first because stackDidPopObject runs this again when the calendar becomes the top
	 * of the stack; without that, listeners and commands would pile up. The month defaults to
	 * today, and the days are loaded before the listener is added, so the initial load does not
	 * fire a reload.
	 */
	private void initializeCalendar(ContainerCalendar calendar) {
		disposeCalendar(calendar);
		calendar.setCreateCommand(new RelayCommand(calendar, this));
		if(calendar.getSelectCommand() != null)
			calendar.getSelectCommand().dispose();
		calendar.setSelectCommand(new RelayCommand(calendar, this));
		
		if(calendar.getMonth() == null)
			calendar.setMonth(new LocalDate().toDate());
	
		loadCalendar(calendar);
		
		calendar.addPropertyChangeListener(this);
	}
	
	private void disposeCalendar(ContainerCalendar calendar) {
		calendar.removePropertyChangeListener(this);
		if(calendar.getCreateCommand() != null)
			calendar.getCreateCommand().dispose();
		if(calendar.getSelectCommand() != null)
			calendar.getSelectCommand().dispose();
	}
	
	/**
	 * Called again each time the day list returns to the top, so its events are reloaded after an
	 * edit.
	 */
	private void initializeEvents(ContainerEvents events) {
		disposeEvents(events);
		events.setCreateCommand(new RelayCommand(events, this));
		
		loadEvents(events);
		
		events.addPropertyChangeListener(this);
	}
	
	private void disposeEvents(ContainerEvents events) {
		events.removePropertyChangeListener(this);
		if(events.getCreateCommand() != null)
			events.getCreateCommand().dispose();
	}
	
	/**
	 * Prepares an event form. It creates the save, cancel and delete commands, or a back command
	 * for a moved event. It loads the stored event or sets defaults for a new one, and it adds
	 * default reminders when the event has none.
	 */
	private void initializeEvent(ContainerEvent event) {
		disposeEvent(event);
		event.setSaveCommand(new RelayCommand(event, this));
		event.setCancelCommand(new RelayCommand(event, this));
		// Injection and prescription series get no delete command, so canExecute returns false for
		// them.
		if(!(event instanceof ContainerEventInjection) && !(event instanceof ContainerEventPrescription))
			event.setDeleteCommand(new RelayCommand(event, this));

		// Generate a back command with the event as target
		if(event.getIsMoved()) {
			if(event.getBackCommand() != null)
				event.getBackCommand().dispose();
			event.setBackCommand(new RelayCommand(event, this));
		}
		// Load event or create a new event
		else {
			// Enshure parent qualified 
			if((event.getIdentifier() == null || event.getParentId() != null) && (event instanceof ContainerEventPrescription || event instanceof ContainerEventInjection) && !event.getIsMoved()) {
				ArrayList<ContentValues> loadedEvents = _database.select("Events", event.getParentId() == null ? 
						"typeClass='" + event.getClass().getSimpleName() + "' AND parentId IS NULL" :
						"id='" + event.getParentId() + "'", 
					new String[] { "id" });
				ContentValues values = null;
				if (loadedEvents.size() > 0)
					values = loadedEvents.get(0);
				if (values != null) {
					event.setIdentifier(values.getAsString("id"));
				}
			}
			
			if(event.getIdentifier() != null) {
				// isMoved is kept across loadEvent, which sets every stored column, so a stored
				// value cannot change the flag here.
				boolean isMoved = event.getIsMoved();
				loadEvent(event);
				event.setIsMoved(isMoved);
			}
			else {
				// A new event has no stored row to delete, so its delete command is removed.
				if(event.getDeleteCommand() != null) {
					event.getDeleteCommand().dispose();
					event.setDeleteCommand(null);
				}
				
				// A start handed in by the type chooser, or chosen before a form on top closed, stays.
				if(event.getStartsOn() == null)
					event.setStartsOn(new Date());
				if(event instanceof ContainerEventPrescription) {
					ContainerEventPrescription prescriptionEvent = (ContainerEventPrescription)event;
					// New prescriptions default to a 12-week interval.
					prescriptionEvent.setInterval(12);
				}
			}
			if(event instanceof ContainerEventDoctor) {
				ContainerEventDoctor doctorEvent = (ContainerEventDoctor)event;
				// The list of doctors to choose from is loaded on every initialization, so
				// contacts added in between appear.
				doctorEvent.setAvailableDoctors(loadContacts());
			}
			
			// Defaults apply only when no reminders were loaded. Intervals are in seconds from the
			// start, and negative values mean before it.
			if(event.getReminders().getChildren() == null || event.getReminders().getChildren().length == 0) {
				if(event instanceof ContainerEventDoctor) {
					ContainerReminder reminder = new ContainerReminder();
					// One day reminder
					reminder.setInterval(-60 * 60 * 24);
					event.getReminders().setChildren(new ContainerBase[]{reminder});
				}
				else if(event instanceof ContainerEventGeneral) {
					ContainerReminder reminder = new ContainerReminder();
					// One day reminder
					reminder.setInterval(-60 * 60 * 24);
					event.getReminders().setChildren(new ContainerBase[]{reminder});
				}
				else if(event instanceof ContainerEventPrescription) {
					ContainerReminder reminder = new ContainerReminder();
					// Reminder at the event time
					reminder.setInterval(0);
					event.getReminders().setChildren(new ContainerBase[]{reminder});
				}
				else if(event instanceof ContainerEventInjection) {
					ContainerReminder reminder1 = new ContainerReminder();
					// Eight hours before
					reminder1.setInterval(-60 * 60 * 8);
					ContainerReminder reminder2 = new ContainerReminder();
					// At the event time
					reminder2.setInterval(0);
					ContainerReminder reminder3 = new ContainerReminder();
					// Two hours before
					reminder3.setInterval(-60 * 60 * 2);
					// Saved in this order, so their stored indexes are 0, 1 and 2.
					event.getReminders().setChildren(new ContainerBase[]{reminder1,reminder2,reminder3});
				}
			}
		}
		
		// With this listener, propertyChange updates whether the save command can run.
		event.addPropertyChangeListener(this);
	}
	
	/**
	 * Releases what initializeEvent added. The back command is not released here; initializeEvent
	 * disposes it before making a new one.
	 */
	private void disposeEvent(ContainerEvent event) {
		event.removePropertyChangeListener(this);
		if(event.getSaveCommand() != null)
			event.getSaveCommand().dispose();
		if(event.getCancelCommand() != null)
			event.getCancelCommand().dispose();
		if(event.getDeleteCommand() != null)
			event.getDeleteCommand().dispose();
	}
	
	/**
	 * Collects the reminders of events in the next 12 months, sorts them by fire date, and keeps
	 * only those of the first injection event and the first prescription event met in that order.
	 * Reminders of other event kinds are all kept.
	 */
	private void initializeReminders(ContainerReminders reminders) {
		ArrayList<ContainerReminder> children = loadRemindersWithMinDateMaxDate(new LocalDate().toDate(), new LocalDate().plusMonths(12).toDate());
		// The query has no order, so the reminders are ordered by fire date first.
		Collections.sort(children, new Comparator<ContainerReminder>() {
			@Override
			public int compare(ContainerReminder lhs, ContainerReminder rhs) {
				// Fire dates are never null here, because only reminders with an interval are
				// collected, and those always get a fire date.
				return lhs.getFireDate().compareTo(rhs.getFireDate());
			}
		});
		// Clear duplicate reminders
		ContainerEvent injectionEvent = null;
		ContainerEvent prescriptionEvent = null;
		// Only reminders of the earliest injection event and the earliest prescription event are
		// kept, so each series shows once. The index steps back after a removal so the next item
		// is not skipped.
		for(int i=0;i<children.size();i++) {
			ContainerReminder reminder = children.get(i);
			
			boolean removeReminder = false;
			if(reminder.getEvent() instanceof ContainerEventInjection) { 
				if(injectionEvent != null && !reminder.getEvent().getIdentifier().equals(injectionEvent.getIdentifier()))
					removeReminder = true;
				else
					injectionEvent = reminder.getEvent();
			}
			else if(reminder.getEvent() instanceof ContainerEventPrescription) { 
				if(prescriptionEvent != null && !reminder.getEvent().getIdentifier().equals(prescriptionEvent.getIdentifier()))
					removeReminder = true;
				else
					prescriptionEvent = reminder.getEvent();
			}
			
			if(removeReminder) {
				children.remove(i);
				i--;
			}
		}
		reminders.setChildren(children.toArray(new ContainerBase[0]));
	}
	
	/**
	 * initializeReminders registers no listeners or commands, so there is nothing to release.
	 */
	private void disposeReminders(ContainerReminders reminders){
	}
	
	@Override 
	public void applicationDidResume() {
		super.applicationDidResume();
		
		// The notification's event is pushed first, and then the injection confirmation dialog may
		// appear.
		handleNotification();
		checkLastInjectionNotify(true);
	}
	
	/**
	 * Matches the command by identity against the commands of its target container. Doctor events
	 * need a doctor and a reminder; general events need a title and a reminder; prescriptions need
	 * an interval; injections can always be saved. Delete needs a stored id. Any other command
	 * returns false.
	 */
	@Override
	public boolean relayCommandCanExecute(RelayCommand command, Object parameter) {
		if(command.getObject() instanceof ContainerCalendar) {
			ContainerCalendar calendar = (ContainerCalendar)command.getObject();
			if(command == calendar.getCreateCommand())
				return true;
			if(command == calendar.getSelectCommand())
				return parameter instanceof ContainerEvents;
		}
		else if(command.getObject() instanceof ContainerEvents) {
			ContainerEvents events = (ContainerEvents)command.getObject();
			if(command == events.getCreateCommand())
				return true;
		}
		else if(command.getObject() instanceof ContainerEvent) {
			ContainerEvent event = (ContainerEvent)command.getObject();
			if(command == event.getSaveCommand()) {
				if(event.getStartsOn() == null)
					return false;
				
				if(event instanceof ContainerEventDoctor) {
					ContainerEventDoctor doctorEvent = (ContainerEventDoctor)event;
					if(doctorEvent.getDoctorId() == null || doctorEvent.getReminder() == null)
						return false;
					return true;
				}
				else if(event instanceof ContainerEventGeneral) {
					ContainerEventGeneral generalEvent = (ContainerEventGeneral)event;
					if(generalEvent.getTitle() == null || generalEvent.getReminder() == null)
						return false;
					return true;
				}
				else if(event instanceof ContainerEventPrescription)
				{
					ContainerEventPrescription prescriptionEvent = (ContainerEventPrescription)event;
					return !(prescriptionEvent.getInterval() == null);
				}
				else if(event instanceof ContainerEventInjection)
					return true;
			}
			else if(command == event.getCancelCommand())
				return true;
			else if(command == event.getDeleteCommand())
				return !(event.getIdentifier() == null);
		}
		return false;
	}
	
	/**
	 * Runs the matched command. Create commands push a new generic event that starts on the
	 * calendar's month or on the chosen day. Selecting a day pushes that day. Save, cancel and
	 * delete close the form by popping it, except when save opens a conflict dialog or a next
	 * command runs.
	 */
	@Override
	public void relayCommandExecute(RelayCommand command, Object parameter) {
		if(command.getObject() instanceof ContainerCalendar) {
			ContainerCalendar calendar = (ContainerCalendar)command.getObject();
			if(command == calendar.getCreateCommand()) {
				// Fix start time to given month
				ContainerEvent event = new ContainerEvent();
				event.setStartsOn(calendar.getMonth());
				_model.getOpenedContainers().push(event);
			}
			else if(command == calendar.getSelectCommand()) {
				ContainerEvents events = (ContainerEvents)parameter;
				_model.getOpenedContainers().push(events);
			}
		}
		else if(command.getObject() instanceof ContainerEvents) {
			ContainerEvents events = (ContainerEvents)command.getObject();
			if(command == events.getCreateCommand()) {
				ContainerEvent event = new ContainerEvent();
				event.setEvents(events);
				event.setStartsOn(events.getDay());
				_model.getOpenedContainers().push(event);
			}
		}
		else if(command.getObject() instanceof ContainerEvent) {
			ContainerEvent event = (ContainerEvent)command.getObject();
			if(command == event.getSaveCommand()) {
				// Load events which might interfere jumping injection
				if(event.getIdentifier() != null && (event instanceof ContainerEventInjection) && event.getIsMoved()) {
					ContainerEventInjection injection = (ContainerEventInjection)event;
					ContainerEventInjection originInjection = new ContainerEventInjection();
					originInjection.setIdentifier(injection.getIdentifier());
					loadEvent(originInjection);
					
					// Find next original injection event
					ContainerEventInjection nextInjection = null;
					LocalDate date = new LocalDate(originInjection.getStartsOn());
					ArrayList<ContainerEvent> events = loadEventsWithMinDateMaxDate(date.plusDays(1).toDate(), date.plusDays(28).toDate());
					for(ContainerEvent otherEvent : events) 
						if(otherEvent instanceof ContainerEventInjection) {
							nextInjection = (ContainerEventInjection)otherEvent;
							break;
						}
					
					if(nextInjection != null && Days.daysBetween(new LocalDate(injection.getStartsOn()), new LocalDate(nextInjection.getStartsOn()) ).getDays() < 7) {
						final ContainerEventInjection eventToLoad = nextInjection;
						new AlertDialog.Builder(getContext())
					    .setIcon(android.R.drawable.ic_dialog_alert)
					    .setTitle(R.string.EventInjectionMovingConflictDialogTitle)
					    .setMessage(R.string.EventInjectionMovingConflictDialogText)
					    .setNegativeButton(R.string.EventInjectionMovingConflictDialogButtonCancel, null)
					    .setPositiveButton(R.string.EventInjectionMovingConflictDialogButtonAssistent, new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					            // Open the conflicting next injection instead
					    		_model.getOpenedContainers().pop();
					        	loadEvent(eventToLoad);
					        	_model.getOpenedContainers().push(eventToLoad);
					        }
					     }).show();
						
						return;
					}
				}
				
				// A moved injection skips the series branch in saveEvent, so only its own row
				// changes.
				saveEvent(event);
				// When the event carries a next command that can run, that command runs in place
				// of popping the form.
				if(event.getNextCommand() != null && event.getNextCommand().canExecute(null))
					event.getNextCommand().execute(null);
				else
					_model.getOpenedContainers().pop();
			}
			else if(command == event.getCancelCommand())
				_model.getOpenedContainers().pop();
			else if(command == event.getDeleteCommand()) {
				deleteEvent(event);
				_model.getOpenedContainers().pop();
			}
		}
	}


	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
		super.stackDidPushObject(stack, object);
		
		// Each pushed container type gets its own initializer; other types are only passed to the
		// superclass.
		if(object instanceof ContainerCalendar)
			initializeCalendar((ContainerCalendar)object);
		else if(object instanceof ContainerEvents)
			initializeEvents((ContainerEvents)object);
		else if(object instanceof ContainerEvent)
			initializeEvent((ContainerEvent)object);
		else if(object instanceof ContainerReminders)
			initializeReminders((ContainerReminders)object);
	}

	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
		super.stackDidPopObject(stack, object);
		
		if(object instanceof ContainerCalendar)
			disposeCalendar((ContainerCalendar)object);
		else if(object instanceof ContainerEvents)
			disposeEvents((ContainerEvents)object);
		else if(object instanceof ContainerEvent)
			disposeEvent((ContainerEvent)object);
		else if(object instanceof ContainerReminders)
			disposeReminders((ContainerReminders)object);
		
		// Initializes the new top of the stack again so that it reloads data the popped form may
		// have changed, e.g. a day list shows an event that was just saved.
		stackDidPushObject(stack, stack.peek());
	}
	

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		
		// A new month reloads every day of the calendar, and a new day reloads that day's events.
		// Any property change on an event only updates whether its save command can run.
		if(event.getSource() instanceof ContainerCalendar) {
			ContainerCalendar calendar = (ContainerCalendar)event.getSource();
			if (event.getPropertyName().equals("month"))
				loadCalendar(calendar);
		}
		else if(event.getSource() instanceof ContainerEvents) {
			ContainerEvents events = (ContainerEvents)event.getSource();
			if (event.getPropertyName().equals("Day"))
				loadEvents(events);
		}
		else if(event.getSource() instanceof ContainerEvent) {
			ContainerEvent locEvent = (ContainerEvent)event.getSource();
			if(locEvent.getSaveCommand() != null)
				((RelayCommand)locEvent.getSaveCommand()).trigerCanExecuteChanged();
		}
	}
}
