/*
 * Drives the pharmacy search and preorder screens against a local InterfaceServer that each test
 * starts and stops. A search enables the GPS provider, taps the search button, simulates a fix in
 * central Berlin and polls until the Google map has markers. The tests then check the result list
 * and markers, opening and saving a pharmacy, and the location and network alerts. They also check
 * the preorder checkbox pairs and the mail and dial intents built from the saved pharmacy. One
 * test sends two RequestPharmacies at once to check that each answer is decoded with the data
 * source of its own request.
 */
package com.alsator.p628;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.alsator.p628.model.Database;
import com.alsator.p628.model.Model;
import com.alsator.p628.valueObjects.ContainerPharmacy;
import com.alsator.p628.valueObjects.RequestPharmacies;
import com.alsator.p628.valueObjects.ResponsePharmacies;
import com.alsator.p628.view.NavigationView;
import com.alsator.p628.view.TabView;
import com.alsator.p628.view.controls.CustomCheckbox;
import com.alsator.p628.view.templates.ContainerPharmacyTemplate;
import com.alsator.p628.view.templates.ContainerPrescriptionTemplate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import interfaceserver.InterfaceServer;
import jalredor.FTMessageConverterDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PharmacyTest extends AppTest {
    private InterfaceServer server;

    @Before
    public void startServer() throws Exception {
        server = new InterfaceServer();
        server.start();
        // After start the server is made the app's endpoint. stopServer clears the http.proxy
        // system properties so that later tests in the same JVM do not inherit them.
        server.pointAppHere();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void searchFillsListAndMapAndOpensPharmacy() throws Exception {
        start();
        onboard();
        openPreorder();
        search();

        List<String> texts = shownTexts();
        // Three pharmacies are listed and Potsdam is not, with exactly one marker each on the map.
        assertTrue(texts.contains("Linden Pharmacy") && texts.contains("Spree Pharmacy") && texts.contains("Tiergarten Pharmacy"));
        assertFalse(texts.contains("Potsdam Pharmacy"));
        assertEquals(3, map().getMarkers().size());

        click("Spree Pharmacy");
        // Tapping a row pushes that pharmacy's container, so peek() shows its name. Its template
        // shows the mail address.
        assertEquals("Spree Pharmacy", ((ContainerPharmacy) Model.getInstance().getOpenedContainers().peek()).getName());
        assertNotNull(first(root(), ContainerPharmacyTemplate.class));
        assertTrue(shownTexts().toString().contains("spree@pharmacy.example"));

        back();
        // The marker at latitude 52.5262 is the one expected to open Tiergarten. tapMarker returns
        // true when the map handled the tap.
        for (Marker marker : map().getMarkers())
            if (marker.getPosition().latitude == 52.5262)
                assertTrue(map().tapMarker(marker));
        idle();
        assertEquals("Tiergarten Pharmacy", ((ContainerPharmacy) Model.getInstance().getOpenedContainers().peek()).getName());
    }

    @Test
    public void recreatingTheActivityOnTheMapStartsTheAppAgain() throws Exception {
        start();
        onboard();
        openPreorder();
        search();
        // After recreate the new activity instance must be taken from the controller. The app
        // shows the main menu again instead of the map.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(shownTexts().contains(activity.getString(R.string.MainMenuNavigationTitle)));
    }

    @Test
    public void searchWithoutLocationOrNetworkShowsItsAlert() throws Exception {
        start();
        onboard();
        openPreorder();
        // With both providers off, the search shows the location alert. Its positive button
        // launches the system location settings.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        tap(R.string.PreorderMedicinenSearchPharmacyButton);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.LocationAlertText), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        back();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Offline but with GPS on, the search shows the internet overlay instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tap(R.string.PreorderMedicinenSearchPharmacyButton);
        assertTrue(shownTexts().contains(activity.getString(R.string.InternetAlertText)));

        // A fix that arrives while offline must not reach the server: no markers and no results.
        // The sleep leaves room for any background work.
        shadowOf(locationManager()).simulateLocation(location(52.52, 13.40));
        Thread.sleep(300);
        idle();
        assertTrue(map().getMarkers().isEmpty());
        assertFalse(shownTexts().contains("Linden Pharmacy"));

        // with the network back, the next search reaches the server
        shadowOf(connectivity).setActiveNetworkInfo(network);
        back();
        search();
        assertTrue(shownTexts().contains("Linden Pharmacy"));
    }

    @Test
    public void savedPharmacyIsTheOneSelectedInPreorder() throws Exception {
        start();
        onboard();
        openPreorder();
        search();
        click("Linden Pharmacy");
        tap(R.string.ContactSave);
        click("Spree Pharmacy");
        tap(R.string.ContactSave);

        // Saving a second pharmacy replaces the first, leaving one row with the latest, id 102 for
        // Spree.
        ArrayList<ContentValues> saved = Database.getInstance().select("Pharmacies");
        assertEquals(1, saved.size());
        assertEquals("102", saved.get(0).getAsString("id"));
        assertEquals("spree@pharmacy.example", saved.get(0).getAsString("mail"));

        back();
        List<String> texts = shownTexts();
        // The preorder screen shows the saved pharmacy's name, mail and phone.
        assertTrue(texts.contains("Spree Pharmacy") && texts.contains("spree@pharmacy.example") && texts.contains("+49 30 1000202"));
    }

    @Test
    public void requestReadsItsAnswerWithItsOwnDataSourceWhileAnotherIsSent() throws Exception {
        start();
        onboard();
        List<String> asked = new ArrayList<>();
        // Both requests are answered as RequestPharmacies, but only this one brings a data source
        // that records every class identifier it is asked for.
        RequestPharmacies own = new RequestPharmacies() {
            @Override
            public String getClassIdentifier() {
                return "RequestPharmacies";
            }

            @Override
            public FTMessageConverterDataSource getMessageConverterDataSource() {
                return classIdentifier -> {
                    asked.add(classIdentifier);
                    return new ResponsePharmacies();
                };
            }
        };
        // far from every pharmacy, so the answer holds no pharmacy to build
        own.setLatitude(10);
        own.setLongitude(10);
        own.setRadius(1.0);
        // Both requests are queued back to back. The loop waits up to 250 × 20 ms = 5 s for this
        // one's response.
        Model.getInstance().getRequests().add(own);
        Model.getInstance().getRequests().add(new RequestPharmacies());
        for (int i = 0; i < 250 && own.getResponse() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // Its data source was asked exactly once, for ResponsePharmacies, so the other request's
        // answer was not decoded with it.
        assertEquals(Arrays.asList("ResponsePharmacies"), asked);
    }

    @Test
    public void mailAndCallReachThePharmacy() throws Exception {
        start();
        // Logs in and fills the profile by hand instead of onboard() so that the name and phone
        // can be checked in the mail body.
        type(R.string.LoginPZN, "10318559");
        tap(R.string.LoginLogin);
        type(R.string.ProfileName, "Erika Muster");
        type(R.string.ProfilePhone, "0301234567");
        tap(R.string.ProfileNext);
        tap(R.string.EventInjectionNext);
        tap(R.string.EventInjectionNext);
        openPreorder();
        // options chosen before the search stay when the form shows again
        click(activity.getString(R.string.PreorderMedicinenSearchPharmacyButtonPen));
        click(activity.getString(R.string.PreorderMedicinenSearchPharmacyButtonThreeMonth));
        search();
        click("Linden Pharmacy");
        tap(R.string.ContactSave);
        back();

        tap(R.string.PreorderPrescriptionButtonMail);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent, which carries the saved pharmacy's
        // address, the subject and the body.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("linden@pharmacy.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.PreorderMedicineMailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The body lists the chosen options: the default statutory prescription, the Pen form and
        // the 3-month pack.
        assertTrue(body, body.contains("Prescription: Statutory health insurance prescription") && body.contains("Form: Pen") && body.contains("Pack size: 3-month pack"));
        assertTrue(body, body.contains("Erika Muster") && body.contains("Phone: 0301234567"));

        tap(R.string.PreorderPrescriptionButtonCall);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button dials the saved pharmacy's phone number as a tel: URI.
        assertEquals("tel:+49 30 1000101", dial.getData().toString());
    }

    @Test
    public void preorderOptionPairsStayExclusive() throws Exception {
        start();
        onboard();
        openPreorder();
        // The checkboxes come in pairs by context, 1/2, 4/8 and 16/32, and one of each pair is
        // checked, starting as 1, 4 and 16.
        assertEquals("[1, 4, 16]", checkedOptions());

        click(activity.getString(R.string.PreorderMedicinenSearchPharmacyButtonPen));
        assertEquals("[2, 4, 16]", checkedOptions());
        // Clicking a checked box switches its pair back, so Pen twice returns from 2 to 1.
        click(activity.getString(R.string.PreorderMedicinenSearchPharmacyButtonPen));
        assertEquals("[1, 4, 16]", checkedOptions());
        click(activity.getString(R.string.PreorderMedicinenSearchPharmacyButtonThreeMonth));
        click(activity.getString(R.string.PreorderMedicinenSearchPharmacyButtonPrivatPrescription));
        // ThreeMonth turns 4 into 8 and PrivatPrescription turns 16 into 32.
        assertEquals("[1, 8, 32]", checkedOptions());
        click(activity.getString(R.string.PreorderMedicinenSearchPharmacyButtonSocialPrescription));
        click(activity.getString(R.string.PreorderMedicinenSearchPharmacyButtonOneMonth));
        assertEquals("[1, 4, 16]", checkedOptions());
    }

    /** Prescription tab, then the medicine preorder button of its grid. */
    private void openPreorder() throws Exception {
        // tapField taps a view held in a private field of the first shown view of that class.
        tapField(TabView.class, "_prescriptionsButton");
        tapField(ContainerPrescriptionTemplate.class, "_buttonMedicineOrder");
    }

    /** Find a pharmacy with the GPS provider on and a fix in central Berlin; waits for the answer on the map. */
    private void search() throws Exception {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tap(R.string.PreorderMedicinenSearchPharmacyButton);
        shadowOf(locationManager()).simulateLocation(location(52.52, 13.40));
        // The loop polls up to 250 × 20 ms = 5 s for markers and returns silently if none appear.
        // Callers check the results themselves.
        for (int i = 0; i < 250 && map().getMarkers().isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private GoogleMap map() {
        // The map comes from the first MapFragment of the activity's fragment manager. Without one
        // the test fails.
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments())
            if (fragment instanceof MapFragment)
                return ((MapFragment) fragment).getMap();
        throw new AssertionError("No map fragment");
    }

    private String checkedOptions() {
        List<Integer> checked = new ArrayList<>();
        // Contexts are collected in tree order, so the string lists the pairs in layout order.
        collectChecked(root(), checked);
        return checked.toString();
    }

    private static void collectChecked(View view, List<Integer> checked) {
        // A checked box counts even if it is hidden itself. Only children of a ViewGroup that is
        // not visible are skipped.
        if (view instanceof CustomCheckbox && ((CustomCheckbox) view).getIsChecked())
            checked.add(((CustomCheckbox) view).getCustomContext());
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectChecked(((ViewGroup) view).getChildAt(i), checked);
    }

    /** Clicks the view that handles clicks for the shown text (a list row or a checkbox around its label). */
    private void click(String text) {
        View view = find(root(), text);
        if (view == null)
            throw new AssertionError("No view shows \"" + text + "\" among " + shownTexts());
        // The lookup climbs from the text's view to the nearest ancestor with a click listener,
        // such as the list row or the checkbox around the label.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private void back() throws Exception {
        // Uses the NavigationView's own back button, not the system back key.
        tapField(NavigationView.class, "_backButton");
    }
}
