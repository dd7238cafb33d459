/*
 * Exercises the diary through the UI under Robolectric: the calendar, day lists, the event form of
 * each type, reminders, alarms with their notifications, and the injection confirmation on a later
 * start. Views are found by drawable resource (click), by text (tap, find, tile) or by position
 * (typeInto). Results are then checked in the Events and Reminders tables through rows, and in
 * AlarmManager's scheduled alarms through alarmFor. Stored startsOn values are seconds and are
 * multiplied by 1000 before formatting. Times are compared as strings in Form, so matches hold to
 * the minute in the default zone. Most tests begin with start and onboard, which store a first
 * injection and prescription today.
 */
package com.alsator.p628;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alsator.p628.controller.CalendarHandler;
import com.alsator.p628.model.Database;
import com.alsator.p628.model.Model;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerCalendar;
import com.alsator.p628.valueObjects.ContainerEvent;
import com.alsator.p628.valueObjects.ContainerEventDoctor;
import com.alsator.p628.valueObjects.ContainerEventGeneral;
import com.alsator.p628.valueObjects.ContainerEventInjection;
import com.alsator.p628.valueObjects.ContainerEventPrescription;
import com.alsator.p628.valueObjects.ContainerEvents;
import com.alsator.p628.valueObjects.DialogPickerList;
import com.alsator.p628.valueObjects.DialogPickerListItem;
import com.alsator.p628.view.TabView;
import com.alsator.p628.view.templates.ContainerCalendarTemplate;
import com.alsator.p628.view.templates.ContainerPreviewBaseTemplate;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest extends AppTest {
    /**
     * Pattern of the date buttons: weekday, day.month.year, hour:minute and a literal "Uhr".
     * tapStartsOn finds the button by that suffix.
     */
    private static final String Form = "EEE, dd.MM.yyyy, HH:mm 'Uhr'";

    @Test
    public void calendarMarksTodayAndEventTypesChangesMonthAndOpensDays() {
        start();
        onboard();
        click(R.drawable.button_main_diary);
        click(R.drawable.button_calendar);
        Calendar month = Calendar.getInstance();
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
        assertTrue(shownTexts().contains(monthFormat.format(month.getTime())));
        // onboarding stored the first injection and prescription today
        View today = todayCell();
        // Today's cell is marked by a bitmap background.
        assertTrue(today.getBackground() instanceof BitmapDrawable);
        List<Integer> dots = new ArrayList<>();
        for (ImageView dot : views((View) today.getParent(), ImageView.class))
            dots.add(resourceOf(dot));
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.icon_dot_small_green, R.drawable.icon_dot_small_grey)), new HashSet<>(dots));
        // Set equality together with a size of two means exactly one green dot and one grey dot.
        assertEquals(2, dots.size());
        // the pages of the months beside it carry none of this month's markers
        assertTrue(views(page(0), ImageView.class).isEmpty() && views(page(2), ImageView.class).isEmpty());

        click(R.drawable.icon_calender_arrow_right);
        month.add(Calendar.MONTH, 1);
        assertTrue(shownTexts().contains(monthFormat.format(month.getTime())));
        click(R.drawable.icon_calender_arrow_left);
        month.add(Calendar.MONTH, -1);
        assertTrue(shownTexts().contains(monthFormat.format(month.getTime())));
        // A swipe must change the month just as the arrow does.
        swipeToNextMonth();
        month.add(Calendar.MONTH, 1);
        assertTrue(shownTexts().contains(monthFormat.format(month.getTime())));
        // Goes back to the current month so that todayCell finds today.
        click(R.drawable.icon_calender_arrow_left);

        ContainerCalendar calendar = (ContainerCalendar) top();
        assertTrue(calendar.getSelectCommand().canExecute(calendar.getDays().get(0)));
        todayCell().performClick();
        idle();
        assertTrue(top() instanceof ContainerEvents);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        Date day = ((ContainerEvents) top()).getDay();
        assertTrue(shownTexts().containsAll(Arrays.asList(dayFormat.format(day), activity.getString(R.string.PreviewInjectionEventName), activity.getString(R.string.PreviewPrescriptionEventName))));
        click(R.drawable.icon_calender_arrow_right);
        // Adds one day in milliseconds, then expects the next date with the empty-day text. The
        // daylight-saving night is covered by the next test.
        assertTrue(shownTexts().containsAll(Arrays.asList(dayFormat.format(new Date(day.getTime() + 86400000L)), activity.getString(R.string.ContainerEventsNoEvents))));
        click(R.drawable.icon_calender_arrow_left);
        assertTrue(shownTexts().contains(activity.getString(R.string.PreviewInjectionEventName)));
        click(R.drawable.icon_calender_arrow_right);
        // The day is read before adding, so the saved appointment can be checked against it.
        Date next = ((ContainerEvents) top()).getDay();
        tap(R.string.ContainerEventsAddEvent);
        assertEquals(ContainerEvent.class, top().getClass());
        // an appointment added on the day list is stored on that day
        click(R.drawable.button_new_date);
        typeInto(0, "Physio");
        tap(R.string.ContactSave);
        // Compared by date only: startsOn in seconds times 1000.
        assertEquals(dayFormat.format(next), dayFormat.format(new Date(rows("Events", "typeClass", "ContainerEventGeneral").get(0).getAsLong("startsOn") * 1000)));
        // the day list and the calendar below it, shown again, are listened to once each
        assertEquals(1, listeners(top(), CalendarHandler.class));
        back();
        assertEquals(1, listeners(top(), CalendarHandler.class));
    }

    @Test
    public void dayListStepsOverTheNightTheClocksGoBack() {
        // Both the JDK and the Joda default zones are set, and restored in finally so later tests
        // keep the machine's zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
        try {
            start();
            onboard();
            click(R.drawable.button_main_diary);
            click(R.drawable.button_calendar);
            // the next last Sunday of October, a 25-hour day there
            LocalDate today = new LocalDate(), day = today.withMonthOfYear(10).dayOfMonth().withMaximumValue();
            day = day.isBefore(today) ? day.plusYears(1).dayOfMonth().withMaximumValue() : day;
            // The last day of October, moved to next year if already past, is stepped back to
            // Sunday. getDayOfWeek counts Monday 1 to Sunday 7, so %7 is 0 on Sunday. For example,
            // a Thursday the 31st (4) steps back 4 days to Sunday the 27th.
            day = day.minusDays(day.getDayOfWeek() % 7);
            // Months to advance: the year difference times 12, plus 10 minus the current month.
            // From month 7 in the same year that is 3 clicks; from month 11 with the Sunday in the
            // next year, 12 + 10 - 11 = 11.
            for (int i = 0; i < (day.getYear() - today.getYear()) * 12 + 10 - today.getMonthOfYear(); i++)
                click(R.drawable.icon_calender_arrow_right);
            // Month page 1 is the one shown. find searches children last first, so it returns the
            // last cell with that number.
            find(page(1), String.valueOf(day.getDayOfMonth())).performClick();
            idle();
            click(R.drawable.icon_calender_arrow_right);
            // The next day must be the following date. A 24-hour step from midnight of this
            // 25-hour day would stop at 23:00 on the same date.
            assertTrue(shownTexts().contains(day.plusDays(1).toString("dd.MM.yyyy")));
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
        }
    }

    @Test
    public void typeChooserFromDiaryAndCalendarOpensEachEventType() {
        start();
        onboard();
        click(R.drawable.button_main_diary);
        click(R.drawable.button_new_date_add);
        assertEquals(ContainerEvent.class, top().getClass());
        int[] tiles = {R.drawable.button_new_doc_date, R.drawable.button_new_date, R.drawable.button_new_injection, R.drawable.button_my_prescription};
        Class<?>[] types = {ContainerEventDoctor.class, ContainerEventGeneral.class, ContainerEventInjection.class, ContainerEventPrescription.class};
        // tiles and types run in parallel: each tile must open its class, and back returns to the
        // type chooser.
        for (int i = 0; i < tiles.length; i++) {
            click(tiles[i]);
            assertEquals(types[i], top().getClass());
            back();
        }
        back();
        // The calendar's create button must open the same chooser.
        click(R.drawable.button_calendar);
        tap(R.string.CalendarCreate);
        assertEquals(ContainerEvent.class, top().getClass());
    }

    @Test
    public void doctorAppointmentIsSavedScheduledReopenedAndDeleted() {
        start();
        onboard();
        newEvent(R.drawable.button_new_doc_date);
        // the date is chosen before the contact form opens on top and closes again
        Calendar when = at(1, 10, 0);
        tapStartsOn();
        pickDate(when);
        // Without contacts, the doctor button brings the no-contacts alert; the helper creates the
        // contact and picks it.
        addDoctorThroughAlert("Weber");
        tap(R.string.EventDoctorReminder_86400);
        pick(activity.getString(R.string.EventDoctorReminder_3600));
        tap(R.string.ContactSave);

        ContentValues event = rows("Events", "typeClass", "ContainerEventDoctor").get(0);
        String id = event.getAsString("id");
        Date startsOn = new Date(event.getAsLong("startsOn") * 1000);
        // Compared through Form, so the seconds left from at do not matter.
        assertEquals(new SimpleDateFormat(Form).format(when.getTime()), new SimpleDateFormat(Form).format(startsOn));
        // The chosen reminder is stored as an interval of -3600.
        assertEquals(-3600, (int) rows("Reminders", "eventId", id).get(0).getAsInteger("interval"));
        Intent broadcast = alarmFor(id);
        assertNotNull(broadcast);
        // The alarm's broadcast carries the notification text, filled with the start as
        // "dd.MM.yyyy HH:mm" and the doctor's name.
        assertEquals(String.format(activity.getString(R.string.EventReminderNotificationText), new SimpleDateFormat("dd.MM.yyyy HH:mm").format(startsOn), "Weber"),
                broadcast.getStringExtra("notificationsNameKey"));

        back();
        click(R.drawable.button_calendar);
        todayCell().performClick();
        idle();
        // The appointment is tomorrow, so the day list steps one day ahead of today.
        click(R.drawable.icon_calender_arrow_right);
        tile("Weber");
        assertEquals(id, top().getIdentifier());
        assertTrue(shownTexts().containsAll(Arrays.asList("Weber", new SimpleDateFormat(Form).format(startsOn), activity.getString(R.string.EventDoctorReminder_3600))));
        // Delete removes the event and its reminders, cancels its alarm and returns to the day
        // list.
        tap(R.string.ContactDelete);
        assertTrue(rows("Events", "id", id).isEmpty());
        assertTrue(rows("Reminders", "eventId", id).isEmpty());
        assertNull(alarmFor(id));
        assertTrue(top() instanceof ContainerEvents);
    }

    @Test
    public void doctorAppointmentWhoseContactWasDeletedOpensWithThePlaceholder() {
        start();
        onboard();
        newEvent(R.drawable.button_new_doc_date);
        addDoctorThroughAlert("Weber");
        tapStartsOn();
        pickDate(at(1, 10, 0));
        tap(R.string.ContactSave);
        tapField(TabView.class, "_homeButton");
        click(R.drawable.button_main_contacts);
        ((View) find(root(), "Weber").getParent()).performClick();
        idle();
        tap(R.string.ContactDelete);
        tapField(TabView.class, "_homeButton");
        click(R.drawable.button_main_diary);
        click(R.drawable.button_calendar);
        todayCell().performClick();
        idle();
        click(R.drawable.icon_calender_arrow_right);
        // The tile is found by its time, since the deleted doctor's name no longer appears on it.
        tile("10:00 Uhr");
        assertTrue(top() instanceof ContainerEventDoctor);
        assertTrue(shownTexts().contains(activity.getString(R.string.EventDoctorContactsButtonPlaceholder)));
    }

    @Test
    public void saveIsRefusedWithoutDoctorOrTitleAndNoReminderSchedulesNone() {
        start();
        onboard();
        newEvent(R.drawable.button_new_date);
        assertFalse(find(root(), activity.getString(R.string.ContactSave)).isClickable());
        // A general appointment needs a title, the first field, before save reacts to taps.
        typeInto(0, "Physio");
        assertTrue(find(root(), activity.getString(R.string.ContactSave)).isClickable());
        // Back to the type chooser for the doctor form.
        back();

        click(R.drawable.button_new_doc_date);
        assertFalse(find(root(), activity.getString(R.string.ContactSave)).isClickable());
        addDoctorThroughAlert("Weber");
        assertTrue(find(root(), activity.getString(R.string.ContactSave)).isClickable());
        tap(activity.getString(R.string.EventDoctorReminder_86400));
        // After this choice is confirmed, tapping its text reopens the picker, which must show it
        // selected; cancel then keeps it.
        pick(activity.getString(R.string.EventDoctorReminder99999));
        tap(R.string.EventDoctorReminder99999);
        assertEquals(activity.getString(R.string.EventDoctorReminder99999), ((DialogPickerList) Model.getInstance().getVisibleDialog()).getItem().getValue());
        tap(R.string.DialogCancel);
        tap(R.string.ContactSave);
        String id = rows("Events", "typeClass", "ContainerEventDoctor").get(0).getAsString("id");
        // With this choice the reminder row records no interval and no alarm is scheduled.
        assertFalse(rows("Reminders", "eventId", id).get(0).getAsBoolean("intervalExists"));
        assertNull(alarmFor(id));
    }

    @Test
    public void generalAppointmentIsListedInRemindersOpenedAndDeleted() {
        start();
        onboard();
        newEvent(R.drawable.button_new_date);
        typeInto(0, "Physio");
        typeInto(1, "Room 4");
        Calendar when = at(2, 9, 30);
        saveAt(when, R.string.EventGeneralReminder_86400, R.string.EventGeneralReminder0);
        ContentValues event = rows("Events", "typeClass", "ContainerEventGeneral").get(0);
        String id = event.getAsString("id");
        assertEquals("Physio", event.getAsString("title"));
        assertEquals("Room 4", event.getAsString("location"));
        // The "0" choice is stored as an interval of zero and still schedules an alarm.
        assertEquals(0, (int) rows("Reminders", "eventId", id).get(0).getAsInteger("interval"));
        assertNotNull(alarmFor(id));

        back();
        click(R.drawable.button_reminder);
        // the series' next events, not later copies of them
        assertTrue(shownTexts().contains(reminderText(R.string.EventInjectionReminderPreview, "ContainerEventInjection")));
        assertTrue(shownTexts().contains(reminderText(R.string.EventPrescriptionReminderPreview, "ContainerEventPrescription")));
        // Tapping the tile opens the stored event itself.
        tile("Physio");
        assertEquals(id, top().getIdentifier());
        assertTrue(shownTexts().containsAll(Arrays.asList("Physio", "Room 4", new SimpleDateFormat(Form).format(when.getTime()), activity.getString(R.string.EventGeneralReminder0))));
        tap(R.string.ContactDelete);
        assertTrue(rows("Events", "id", id).isEmpty());
        assertTrue(rows("Reminders", "eventId", id).isEmpty());
        // After the delete no tile text starts with the title.
        for (String text : shownTexts())
            assertFalse(text.startsWith("Physio"));
    }

    @Test
    public void leavingTheRemindersListDisposesTheTilesScrolledOffToo() {
        start();
        onboard();
        newEvent(R.drawable.button_new_date);
        typeInto(0, "Physio");
        saveAt(at(2, 9, 30), R.string.EventGeneralReminder_86400, R.string.EventGeneralReminder0);
        click(R.drawable.button_new_date);
        typeInto(0, "Dentist");
        saveAt(at(3, 9, 30), R.string.EventGeneralReminder_86400, R.string.EventGeneralReminder0);
        back();
        click(R.drawable.button_reminder);
        List<ContainerPreviewBaseTemplate> tiles = views(root(), ContainerPreviewBaseTemplate.class);
        // Tiles come in layout order; with two appointments added, the last one lies outside the
        // visible part of the list.
        ContainerPreviewBaseTemplate last = tiles.get(tiles.size() - 1);
        assertFalse(last.getIsVisible());
        back();
        // a disposed tile no longer reports taps
        assertFalse(last.hasOnClickListeners());
    }

    @Test
    public void listPickerOpenWhenTheAppPausesShowsAgainOnResume() {
        start();
        onboard();
        newEvent(R.drawable.button_new_date);
        typeInto(0, "Physio");
        tap(R.string.EventGeneralReminder_86400);
        // The picker open at pause must be shown again after resume and still take a choice.
        controller.pause().resume();
        idle();
        assertNotNull(first(root(), NumberPicker.class));
        pick(activity.getString(R.string.EventGeneralReminder0));
        tap(R.string.ContactSave);
        String id = rows("Events", "typeClass", "ContainerEventGeneral").get(0).getAsString("id");
        assertEquals(0, (int) rows("Reminders", "eventId", id).get(0).getAsInteger("interval"));
    }

    @Test
    public void seriesSettingsSaveTheFirstEventAndItsCopiesForTwelveMonths() {
        start();
        onboard();
        newEvent(R.drawable.button_new_injection);
        tap(activity.getString(R.string.EventInjectionReminder_7200));
        pick(activity.getString(R.string.EventInjectionReminder3600));
        tap(R.string.ContactSave);
        // Injections repeat every 14 days; below, prescriptions repeat every 4 weeks once interval
        // 4 is chosen.
        assertSeries("ContainerEventInjection", Calendar.DAY_OF_YEAR, 14);
        String root = rows("Events", "typeClass", "ContainerEventInjection", "parentId", null).get(0).getAsString("id");
        // Reminder rows are keyed by event id and index; the changed choice sits at index 2.
        assertEquals(3600, (int) rows("Reminders", "eventId", root, "index", "2").get(0).getAsInteger("interval"));

        click(R.drawable.button_my_prescription);
        tap(activity.getString(R.string.EventPrescriptionInterval12));
        pick(activity.getString(R.string.EventPrescriptionInterval4));
        tap(R.string.ContactSave);
        assertSeries("ContainerEventPrescription", Calendar.WEEK_OF_YEAR, 4);
    }

    @Test
    public void alarmPostsNotificationThatOpensItsEvent() {
        start();
        onboard();
        // The broadcast saved in the first scheduled alarm's PendingIntent.
        Intent broadcast = shadowOf(shadowOf(alarms()).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(NotificationsReceiver.class.getName(), broadcast.getComponent().getClassName());
        // Calls the receiver directly, as the alarm would.
        new NotificationsReceiver().onReceive(activity, broadcast);
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(R.drawable.icon_notification, notification.getSmallIcon().getResId());
        assertEquals(broadcast.getStringExtra("notificationsNameKey"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's content intent starts the app on the event.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        startWith(open);
        assertTrue(top() instanceof ContainerEventInjection);
        assertEquals(broadcast.getStringExtra("CalendarHandlerEventId"), top().getIdentifier());
        // later resumes leave the opened event alone
        int opened = Model.getInstance().getOpenedContainers().size();
        controller.pause().resume();
        controller.pause().resume();
        idle();
        // An unchanged stack size shows the event was not opened again.
        assertEquals(opened, Model.getInstance().getOpenedContainers().size());

        // an id the app did not schedule opens nothing
        open.putExtra("notificationsIdKey", "unknown");
        startWith(open);
        // With an unknown id no event form is put on top.
        assertFalse(top() instanceof ContainerEvent);
    }

    @Test
    public void pastInjectionIsMovedAndConfirmedOnResume() {
        start();
        onboard();
        // An injection three days ago at 08:15, so the next start asks about it.
        Calendar due = injectionDaysAgo(3);
        restart();
        // restart runs the app's start check, which shows the confirmation for the past injection.
        assertEquals(confirmationText(due), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative button chooses to move the injection.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(((ContainerEvent) top()).getIsMoved());
        assertTrue(shownTexts().contains(activity.getString(R.string.EventInjectionMovingHeadline)));
        // Moved one day later than it was due.
        due.add(Calendar.DAY_OF_MONTH, 1);
        tapStartsOn();
        pickDate(due);
        tap(R.string.EventInjectionMovingSave);
        ContentValues root = rows("Events", "typeClass", "ContainerEventInjection", "parentId", null).get(0);
        // The move is stored on the series root.
        assertTrue(root.getAsBoolean("isMoved"));
        assertEquals(new SimpleDateFormat(Form).format(due.getTime()), new SimpleDateFormat(Form).format(new Date(root.getAsLong("startsOn") * 1000)));

        restart();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(confirmationText(due), shadowOf(dialog).getMessage().toString());
        // The positive button confirms the injection.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(rows("Events", "id", root.getAsString("id")).get(0).getAsLong("confirmedOn") > 0);
        restart();
        // Once confirmed, a further start shows no new dialog, so the latest stays the same
        // object.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void movingTooNearTheNextInjectionBringsTheConflictDialog() {
        start();
        onboard();
        Calendar due = injectionDaysAgo(3);
        long stored = rows("Events", "typeClass", "ContainerEventInjection", "parentId", null).get(0).getAsLong("startsOn");
        restart();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // the next injection of the series is 14 days after the due one
        due.add(Calendar.DAY_OF_MONTH, 10);
        tapStartsOn();
        pickDate(due);
        tap(R.string.EventInjectionMovingSave);
        AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.EventInjectionMovingConflictDialogText), shadowOf(conflict).getMessage().toString());
        // The conflict leaves the stored start as it was.
        assertEquals(stored, (long) rows("Events", "typeClass", "ContainerEventInjection", "parentId", null).get(0).getAsLong("startsOn"));
        conflict.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button returns to the form, with the move undone.
        assertTrue(top() instanceof ContainerEventInjection);
        assertFalse(((ContainerEvent) top()).getIsMoved());
    }

    // Helpers

    private void back() {
        // Back press followed by idle, so any screen change is done before the next check.
        activity.onBackPressed();
        idle();
    }

    private AlarmManager alarms() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    private void startWith(Intent intent) {
        // Closes the running activity so that a new one is built from the given intent, as start
        // does without one.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private void newEvent(int tile) {
        click(R.drawable.button_main_diary);
        click(R.drawable.button_new_date_add);
        click(tile);
    }

    private Calendar injectionDaysAgo(int days) {
        newEvent(R.drawable.button_new_injection);
        // days may be negative. For example, at(-3, 8, 15) is three days ago at 08:15.
        Calendar due = at(-days, 8, 15);
        tapStartsOn();
        pickDate(due);
        tap(R.string.ContactSave);
        return due;
    }

    private static Calendar at(int days, int hour, int minute) {
        // Starts from now, so seconds and milliseconds are the current ones.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, minute);
        return date;
    }

    /** Sets the form's date and changes its reminder from the shown choice to another, then saves. */
    private void saveAt(Calendar date, int shownReminder, int reminder) {
        // The date is set before the reminder is changed.
        tapStartsOn();
        pickDate(date);
        tap(shownReminder);
        pick(activity.getString(reminder));
        tap(R.string.ContactSave);
    }

    /** A reminder tile's text for the root of a series: the reminder at its start. */
    private String reminderText(int titleId, String typeClass) {
        long startsOn = rows("Events", "typeClass", typeClass, "parentId", null).get(0).getAsLong("startsOn");
        // Title and start joined by a newline; startsOn is in seconds.
        return activity.getString(titleId) + "\n" + new SimpleDateFormat(Form).format(new Date(startsOn * 1000));
    }

    private String confirmationText(Calendar due) {
        // The time goes first in the text and the date second.
        return String.format(activity.getString(R.string.EventInjectionConfirmationDialogText),
                new SimpleDateFormat("HH:mm").format(due.getTime()), new SimpleDateFormat("dd.MM.yyyy").format(due.getTime()));
    }

    private void addDoctorThroughAlert(String familyName) {
        // Flow: alert, create-contact form, save back to the event form, then a second tap now
        // lists the new contact, which is picked.
        tap(R.string.EventDoctorContactsButtonPlaceholder);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.PreorderPrescriptionAlertNoContacts), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(R.string.ContactFamilyName, familyName);
        tap(R.string.ContactSave);
        tap(R.string.EventDoctorContactsButtonPlaceholder);
        pick(familyName);
        assertTrue(shownTexts().contains(familyName));
    }

    /** Picks the item with the given text in the shown list picker and confirms it. */
    private void pick(String value) {
        DialogPickerList dialog = (DialogPickerList) Model.getInstance().getVisibleDialog();
        // Selects every matching item in turn, so the last match wins. If nothing matches, the
        // assert below fails on the previous selection.
        for (DialogPickerListItem item : dialog.getItems())
            if (item.getValue().equals(value))
                dialog.setItem(item);
        assertEquals(value, dialog.getItem().getValue());
        tap(R.string.DialogConfirm);
    }

    /** Sets date and time in the shown date picker and confirms them. */
    private void pickDate(Calendar date) {
        // DatePicker months are zero-based like Calendar.MONTH, so they are passed unchanged.
        views(root(), DatePicker.class).get(0).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        TimePicker time = views(root(), TimePicker.class).get(0);
        time.setHour(date.get(Calendar.HOUR_OF_DAY));
        time.setMinute(date.get(Calendar.MINUTE));
        tap(R.string.DialogConfirm);
    }

    private void tapStartsOn() {
        // Picks the first shown text that ends in " Uhr", which is the date button formatted with
        // Form.
        for (TextView view : views(root(), TextView.class))
            if (view.getText().toString().endsWith(" Uhr")) {
                view.performClick();
                idle();
                return;
            }
        throw new AssertionError("No date button among " + shownTexts());
    }

    private void typeInto(int index, String text) {
        // The index counts shown EditTexts in layout order.
        EditText field = views(root(), EditText.class).get(index);
        field.requestFocus();
        field.setText(text);
        idle();
    }

    private void click(int drawableId) {
        // Clicks only the first shown image with that resource.
        for (ImageView view : views(root(), ImageView.class))
            if (resourceOf(view) == drawableId) {
                view.performClick();
                idle();
                return;
            }
        throw new AssertionError("No image " + activity.getResources().getResourceEntryName(drawableId) + " among " + shownTexts());
    }

    /** The resource an image was loaded from; 0 for one set as a bitmap (the user photo). */
    private static int resourceOf(ImageView view) {
        try {
            // An image with no drawable or no recorded resource throws here and counts as 0.
            return shadowOf(view.getDrawable()).getCreatedFromResId();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /** Taps the list tile (event or reminder preview) whose text starts with the given one. */
    private void tile(String prefix) {
        for (TextView view : views(root(), TextView.class))
            if (view.getText().toString().startsWith(prefix)) {
                View tile = view;
                // Walks up the parents to the enclosing preview tile, which takes the tap.
                while (!(tile instanceof ContainerPreviewBaseTemplate))
                    tile = (View) tile.getParent();
                tile.performClick();
                idle();
                return;
            }
        throw new AssertionError("No tile " + prefix + " among " + shownTexts());
    }

    /** Today's cell on the shown month's page. */
    private View todayCell() {
        // Looks for today's day number on page 1 only.
        return find(page(1), String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
    }

    /** A month page of the calendar: 0 previous, 1 shown, 2 next month. */
    private View page(int index) {
        // Page index into the first scroll view's single child.
        return ((ViewGroup) views(root(), HorizontalScrollView.class).get(0).getChildAt(0)).getChildAt(index);
    }

    private void swipeToNextMonth() {
        HorizontalScrollView scroll = views(root(), HorizontalScrollView.class).get(0);
        ContainerCalendarTemplate template = views(root(), ContainerCalendarTemplate.class).get(0);
        // Scrolls to page 1, then to page 2, and sends a down event and an up event to the
        // template's touch handler, so it settles on the next month as a swipe would.
        int width = ((ViewGroup) scroll.getChildAt(0)).getChildAt(1).getWidth();
        scroll.scrollTo(width, 0);
        template.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        scroll.scrollTo(2 * width, 0);
        template.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    private Intent alarmFor(String eventId) {
        // Null when no scheduled alarm carries that event id.
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (eventId.equals(intent.getStringExtra("CalendarHandlerEventId")))
                return intent;
        }
        return null;
    }

    /** The root of the series and one copy per step after it, up to the first step past 12 months, as saveEvent writes them. */
    private void assertSeries(String typeClass, int field, int step) {
        ContentValues root = rows("Events", "typeClass", typeClass, "parentId", null).get(0);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(root.getAsLong("startsOn") * 1000);
        Calendar end = (Calendar) date.clone();
        end.add(Calendar.MONTH, 12);
        List<Long> expected = new ArrayList<>();
        // The do-while always adds a copy and also keeps the first step past the end. At 14 days
        // over a 365-day span: 14, 28, … 364 and 378, 27 copies in all.
        do {
            date.add(field, step);
            expected.add(date.getTimeInMillis() / 1000);
        } while (!date.after(end));
        List<Long> copies = new ArrayList<>();
        for (ContentValues copy : rows("Events", "parentId", root.getAsString("id")))
            copies.add(copy.getAsLong("startsOn"));
        // Rows come unordered, so they are sorted before the comparison.
        copies.sort(null);
        assertEquals(expected, copies);
    }

    /** The table's rows whose columns hold the given values (column, value, ...; a null value matches NULL). */
    private static List<ContentValues> rows(String table, String... columnsAndValues) {
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues row : Database.getInstance().select(table)) {
            boolean matches = true;
            for (int i = 0; i < columnsAndValues.length; i += 2)
                matches &= String.valueOf(columnsAndValues[i + 1]).equals(String.valueOf(row.get(columnsAndValues[i])));
            if (matches)
                rows.add(row);
        }
        return rows;
    }
}
