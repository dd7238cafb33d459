/*
 * Drives the contacts screens through the UI under Robolectric. Each test starts the app,
 * onboards, and reaches the contacts list or the prescription preorder screen by tapping image
 * buttons read from private fields, since those buttons carry no text. Results are checked on
 * screen with shownTexts and find, and in the Contacts table through Database.select. addContact
 * fills and saves the form as a user would, so every check goes through the app's own save path.
 * The preorder tests cover the no-contacts alert, the list picker and the mail and dial intents
 * built from the chosen contact.
 */
package com.alsator.p628;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.alsator.p628.model.Database;
import com.alsator.p628.model.Model;
import com.alsator.p628.valueObjects.ContainerContact;
import com.alsator.p628.valueObjects.DialogPickerList;
import com.alsator.p628.view.TabView;
import com.alsator.p628.view.templates.ContainerMainMenuTemplate;
import com.alsator.p628.view.templates.ContainerPrescriptionTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTest {
    @Test
    public void contactsListShowsNoContactsTextThenSavedContactsSorted() {
        start();
        onboard();
        openContacts();
        // Before any save the list shows only its empty-state text.
        assertTrue(shownTexts().contains(activity.getString(R.string.ContactsNoContactsText)));

        addContact("Zahn", null, null, null);
        addContact("Arzt", "Berta", null, null);
        addContact("de Vries", null, null, null);
        addContact("Arzt", null, null, null);

        List<String> texts = shownTexts();
        assertFalse(texts.contains(activity.getString(R.string.ContactsNoContactsText)));
        // By display name, case-sensitive: capitals before small letters.
        assertEquals(Arrays.asList("Arzt", "Arzt, Berta", "Zahn", "de Vries"), texts.subList(texts.indexOf(activity.getString(R.string.ContactsAddContactButton)) + 1, texts.size()));
    }

    @Test
    public void addOpensEmptyFormWhoseSaveNeedsAFamilyName() {
        start();
        onboard();
        openContacts();
        tap(R.string.ContactsAddContactButton);

        // The form is on top of the stack of opened containers.
        assertTrue(Model.getInstance().getOpenedContainers().peek() instanceof ContainerContact);
        for (int hint : new int[]{R.string.ContactFamilyName, R.string.ContactFirstName, R.string.ContactStreet, R.string.ContactCity, R.string.ContactMail, R.string.ContactPhone})
            assertNotNull(find(root(), activity.getString(hint)));
        // A new contact has no delete button; the tapped-contact test shows it appears once the
        // contact is stored.
        assertNull(find(root(), activity.getString(R.string.ContactDelete)));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((EditText) find(root(), activity.getString(R.string.ContactMail))).getInputType());
        View save = find(root(), activity.getString(R.string.ContactSave));
        // Save stays unclickable until the family name has text. A first name alone does not
        // enable it, and clearing the family name disables it again.
        assertFalse(save.isClickable());

        type(R.string.ContactFirstName, "Hans");
        assertFalse(save.isClickable());
        type(R.string.ContactFamilyName, "Muster");
        assertTrue(save.isClickable());
        // The field is found by its current text, because find matches a hint only while the field
        // is empty.
        type("Muster", "");
        assertFalse(save.isClickable());

        tap(R.string.ContactCancel);
        assertTrue(shownTexts().contains(activity.getString(R.string.ContactsNoContactsText)));
        // Cancel writes no row.
        assertEquals(0, contactRows().size());
    }

    @Test
    public void badMailOrPhoneShowsAlertLeavesFieldOutAndKeepsFormOpen() {
        start();
        onboard();
        openContacts();
        tap(R.string.ContactsAddContactButton);
        type(R.string.ContactFamilyName, "Muster");
        type(R.string.ContactMail, "muster-at-example");
        type(R.string.ContactPhone, "030 1234");
        // With mail and phone both rejected, save shows two alerts, mail first, and keeps the form
        // open. It still writes the row, with the family name set and both rejected fields null.
        tap(R.string.ContactSave);

        List<Dialog> alerts = ShadowDialog.getShownDialogs();
        assertEquals(2, alerts.size());
        assertEquals(activity.getString(R.string.InvalidInputAlertTextMail), shadowOf((AlertDialog) alerts.get(0)).getMessage().toString());
        assertEquals(activity.getString(R.string.InvalidInputAlertTextPhone), shadowOf((AlertDialog) alerts.get(1)).getMessage().toString());
        assertTrue(Model.getInstance().getOpenedContainers().peek() instanceof ContainerContact);
        ContentValues row = contactRows().get(0);
        assertEquals("Muster", row.getAsString("familyName"));
        assertNull(row.getAsString("mail"));
        assertNull(row.getAsString("phone"));

        // Only the phone still bad: its alert alone, the mail is saved into the same row.
        type("muster-at-example", "muster@example.org");
        tap(R.string.ContactSave);
        // One more alert, for the phone alone: the count goes from two to three.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.InvalidInputAlertTextPhone), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(Model.getInstance().getOpenedContainers().peek() instanceof ContainerContact);
        // Still one row, so the second save updated the first row instead of inserting another.
        assertEquals(1, contactRows().size());
        assertEquals("muster@example.org", contactRows().get(0).getAsString("mail"));
        assertNull(contactRows().get(0).getAsString("phone"));

        type("030 1234", "+49301234");
        tap(R.string.ContactSave);
        // No new alert this time, so the phone was accepted and the form closed back to the list
        // that shows the name.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals("+49301234", contactRows().get(0).getAsString("phone"));
        assertTrue(shownTexts().contains("Muster"));
    }

    @Test
    public void tappedContactOpensWithItsFieldsIsEditedAndDeleted() {
        start();
        onboard();
        openContacts();
        addContact("Muster", null, "praxis@example.org", "+49301234");

        // tapRow taps the tile around the text, since the text itself does not take the tap.
        tapRow("Muster");
        List<String> texts = shownTexts();
        assertTrue(texts.containsAll(Arrays.asList("Muster", "praxis@example.org", "+49301234", activity.getString(R.string.ContactDelete))));
        type(R.string.ContactFirstName, "Hans");
        tap(R.string.ContactSave);
        // Once a first name is set, the list entry becomes "family, first".
        assertTrue(shownTexts().contains("Muster, Hans"));
        assertEquals("Hans", contactRows().get(0).getAsString("firstName"));

        tapRow("Muster, Hans");
        assertTrue(shownTexts().contains("Hans"));
        // Delete removes the row and returns to the empty list.
        tap(R.string.ContactDelete);
        assertTrue(shownTexts().contains(activity.getString(R.string.ContactsNoContactsText)));
        assertEquals(0, contactRows().size());
    }

    @Test
    public void preorderWithoutContactsOffersToCreateOne() {
        start();
        onboard();
        openPreorderPrescription();
        // With no contact chosen, the mail and call buttons do not react to taps.
        assertFalse(find(root(), activity.getString(R.string.PreorderPrescriptionButtonMail)).isClickable());
        assertFalse(find(root(), activity.getString(R.string.PreorderPrescriptionButtonCall)).isClickable());

        tap(R.string.PreorderPrescriptionContactsButtonPlaceholder);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.PreorderPrescriptionAlertNoContacts), shadowOf(alert).getMessage().toString());
        // No picker opens here; only an AlertDialog is shown.
        assertNull(Model.getInstance().getVisibleDialog());

        // The positive button opens the create-contact form on top.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Model.getInstance().getOpenedContainers().peek() instanceof ContainerContact);
        assertTrue(shownTexts().contains(activity.getString(R.string.ContactCreateContactHeadline)));
    }

    @Test
    public void preorderPicksDoctorThenMailsAndCallsIt() {
        start();
        type(R.string.LoginPZN, "10318559");
        tap(R.string.LoginLogin);
        type(R.string.ProfileName, "Erika Muster");
        // The profile phone is set here because the mail body's closing lines include it.
        type(R.string.ProfilePhone, "0301112223");
        tap(R.string.ProfileNext);
        tap(R.string.EventInjectionNext);
        tap(R.string.EventInjectionNext);
        openContacts();
        addContact("Zahn", null, "zahn@example.org", "+49309998887");
        addContact("Hausarzt", "Anna", "praxis@example.org", "+49301234567");

        openPreorderPrescription();
        tap(R.string.PreorderPrescriptionContactsButtonPlaceholder);
        DialogPickerList picker = (DialogPickerList) Model.getInstance().getVisibleDialog();
        // Only the set of names is asserted, not their order in the picker.
        List<String> names = Arrays.asList(picker.getItems().get(0).getValue(), picker.getItems().get(1).getValue());
        assertTrue(names.containsAll(Arrays.asList("Zahn", "Hausarzt, Anna")));
        NumberPicker wheel = first(root(), NumberPicker.class);
        wheel.setValue(names.indexOf("Hausarzt, Anna"));
        // NumberPicker.setValue does not call the value-change listener, so the test calls it by
        // hand to make the picker take the selection.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, wheel.getValue());
        tap(R.string.DialogConfirm);

        assertNull(Model.getInstance().getVisibleDialog());
        assertTrue(shownTexts().containsAll(Arrays.asList("Hausarzt, Anna", "praxis@example.org", "+49301234567")));

        tap(R.string.PreorderPrescriptionButtonMail);
        // The mail goes out as a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"praxis@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.PreorderPrescriptionMailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.startsWith("Hello,\n\nI would like to order a new prescription"));
        assertTrue(body, body.contains("Kind regards\nErika Muster\nPhone: 0301112223"));

        tap(R.string.PreorderPrescriptionButtonCall);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the stored phone as a tel: URI.
        assertEquals("tel:+49301234567", dial.getDataString());
    }

    private void openContacts() {
        // The field name is used exactly as it is declared.
        tapField(ContainerMainMenuTemplate.class, "_buttonContacs");
    }

    private void openPreorderPrescription() {
        tapField(TabView.class, "_prescriptionsButton");
        tapField(ContainerPrescriptionTemplate.class, "_buttonPrescriptionOrder");
    }

    /**
     * A null argument skips that field; the family name is always typed, because save needs it.
     */
    private void addContact(String familyName, String firstName, String mail, String phone) {
        tap(R.string.ContactsAddContactButton);
        type(R.string.ContactFamilyName, familyName);
        if (firstName != null)
            type(R.string.ContactFirstName, firstName);
        if (mail != null)
            type(R.string.ContactMail, mail);
        if (phone != null)
            type(R.string.ContactPhone, phone);
        tap(R.string.ContactSave);
    }

    private static ArrayList<ContentValues> contactRows() {
        // Returns every row of the table, unfiltered.
        return Database.getInstance().select("Contacts");
    }

    /** A list row takes the tap on its tile, not on the text inside. */
    private void tapRow(String text) {
        ((View) find(root(), text).getParent()).performClick();
        // Runs the work posted by the click before the test goes on.
        idle();
    }
}
