/*
 * Robolectric tests that drive the app's onboarding through its screens: PZN login, the profile,
 * the two event steps, and then the main menu. They check each step both on screen and in the
 * Users and Events tables read through Database. Every test calls start() first, then steers the
 * app by visible string resources with type() and tap(). The private helpers read the active user
 * row, count stored events, write blank JPEGs and check stored or shown photo sizes. The nested
 * Media provider is registered under the MediaStore authority, so that camera and gallery lookups
 * see a path that each test sets.
 */
package com.alsator.p628;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsator.p628.globals.Globals;
import com.alsator.p628.model.Database;
import com.alsator.p628.model.Model;
import com.alsator.p628.valueObjects.ContainerEventInjection;
import com.alsator.p628.valueObjects.ContainerEventPrescription;
import com.alsator.p628.valueObjects.ContainerLogin;
import com.alsator.p628.valueObjects.ContainerMainMenu;
import com.alsator.p628.valueObjects.ContainerProfile;
import com.alsator.p628.view.TabView;
import com.alsator.p628.view.controls.UserPhotoView;
import com.alsator.p628.view.controls.UserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {
    @Test
    public void loginMovesOnOnlyWithListedPZN() {
        // start() must run first, because activity and root() below come from the started
        // activity.
        start();
        View login = find(root(), activity.getString(R.string.LoginLogin));
        // With an empty PZN, both the Login button and the top container's save command are
        // disabled, so the button's clickability follows the command.
        assertFalse(login.isClickable());
        assertFalse(Model.getInstance().getOpenedContainers().peek().getSaveCommand().canExecute(null));

        type(R.string.LoginPZN, "12345678");
        assertTrue(login.isClickable());
        tap(R.string.LoginLogin);
        // An unlisted PZN gives an alert, leaves the login container on top and creates no active
        // user row.
        assertEquals(activity.getString(R.string.LoginPZNWrong), alertMessage());
        assertTrue(Model.getInstance().getOpenedContainers().peek() instanceof ContainerLogin);
        assertNull(user());

        type("12345678", "10318565");
        tap(R.string.LoginLogin);
        // A listed PZN creates an active user row with state 1 and opens the profile.
        assertTrue(Model.getInstance().getOpenedContainers().peek() instanceof ContainerProfile);
        assertTrue(shownTexts().contains(activity.getString(R.string.ProfileNavigationTitle)));
        assertEquals("10318565", user().getAsString("pznCode"));
        assertEquals(1, (int) user().getAsInteger("state"));
    }

    @Test
    public void profileNeedsNameAndKeepsOnlyValidPhone() {
        start();
        type(R.string.LoginPZN, "10318559");
        tap(R.string.LoginLogin);
        View next = find(root(), activity.getString(R.string.ProfileNext));
        // Next stays disabled until a name is entered.
        assertFalse(next.isClickable());

        type(R.string.ProfileName, "Erika Muster");
        assertTrue(next.isClickable());
        type(R.string.ProfilePhone, "call me");
        tap(R.string.ProfileNext);
        // An invalid phone blocks the whole save. The name typed before it is not stored either,
        // and the state stays 1.
        assertEquals(activity.getString(R.string.InvalidInputAlertTextPhone), alertMessage());
        assertTrue(Model.getInstance().getOpenedContainers().peek() instanceof ContainerProfile);
        assertNull(user().getAsString("phone"));
        assertNull(user().getAsString("name"));
        assertEquals(1, (int) user().getAsInteger("state"));

        type("call me", "+4930123456");
        tap(R.string.ProfileNext);
        // Once the phone is valid, name and phone are saved together and the state moves to 2.
        assertTrue(Model.getInstance().getOpenedContainers().peek() instanceof ContainerEventInjection);
        assertEquals("+4930123456", user().getAsString("phone"));
        assertEquals("Erika Muster", user().getAsString("name"));
        assertEquals(2, (int) user().getAsInteger("state"));
    }

    @Test
    public void stepsSaveTheSeriesAndEndOnMainMenu() {
        start();
        type(R.string.LoginPZN, "10318559");
        tap(R.string.LoginLogin);
        type(R.string.ProfileName, "Erika Muster");
        tap(R.string.ProfileNext);
        // During onboarding no tab bar is shown.
        assertNull(first(root(), TabView.class));

        tap(R.string.EventInjectionNext);
        assertTrue(Model.getInstance().getOpenedContainers().peek() instanceof ContainerEventPrescription);
        assertEquals(3, (int) user().getAsInteger("state"));
        // The injection step stores more than one event row of its own typeClass.
        assertTrue(events("ContainerEventInjection") > 1);

        // The prescription screen's button carries the same EventInjectionNext string.
        tap(R.string.EventInjectionNext);
        // Finishing onboarding jumps the state from 3 to 9, leaves the main menu as the only
        // opened container and brings in the tab bar.
        assertEquals(9, (int) user().getAsInteger("state"));
        assertTrue(events("ContainerEventPrescription") > 1);
        assertEquals(1, Model.getInstance().getOpenedContainers().size());
        assertTrue(Model.getInstance().getOpenedContainers().peek() instanceof ContainerMainMenu);
        assertNotNull(first(root(), TabView.class));
    }

    @Test
    public void cameraPhotoIsStoredSmallAndShownAlsoAfterASecondStart() throws Exception {
        start();
        // Registers Media under MediaStore.AUTHORITY, so the app's media queries reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        type(R.string.LoginPZN, "10318559");
        tap(R.string.LoginLogin);
        type(R.string.ProfileName, "Erika Muster");
        tap(R.string.ProfilePhotoCapture);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File capture = new File(Globals.directoryFiles(), "capture.jpg");
        // The capture file is written while the activity is stopped, the way a camera app writes
        // it in the background. The result then arrives with null data, so the app must find the
        // photo through capture.jpg.
        controller.pause().stop();
        jpeg(capture, 800, 600);
        controller.restart();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        controller.resume();
        idle();
        // 800x600 is a 4:3 picture.
        assertShown(first(root(), UserPhotoView.class), 4, 3);
        tap(R.string.ProfileNext);
        tap(R.string.EventInjectionNext);
        tap(R.string.EventInjectionNext);

        File photo = new File(Globals.directoryFiles(), user().getAsString("photoName"));
        // The capture file is removed once the profile is stored. The kept copy is 800x600 scaled
        // by a quarter to 200x150.
        assertFalse(capture.exists());
        assertSize(photo, 200, 150);
        assertShown(first(root(), UserView.class).getChildAt(0), 4, 3);

        // After a restart the stored state is loaded again: one main menu container, the user's
        // name, and the photo still at 4:3.
        restart();
        assertEquals(1, Model.getInstance().getOpenedContainers().size());
        assertTrue(shownTexts().contains(activity.getString(R.string.MainMenuNavigationTitle)));
        assertTrue(shownTexts().contains("Erika Muster"));
        assertShown(first(root(), UserView.class).getChildAt(0), 4, 3);
    }

    @Test
    public void profileFromUserRowSavesChangesAndKeepsState9() throws Exception {
        start();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // onboard() is expected to leave a user named Erika Muster on the main menu, since that
        // text is retyped below.
        onboard();
        first(root(), UserView.class).performClick();
        idle();
        assertTrue(Model.getInstance().getOpenedContainers().peek() instanceof ContainerProfile);

        type("Erika Muster", "Erika Beispiel");
        tap(R.string.ProfilePhotoSelect);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
        picture.getParentFile().mkdirs();
        jpeg(picture, 400, 300);
        // The picked 400x300 image is tagged as rotated by 90 degrees, so the app must turn it to
        // 300x400. Halving gives the 150x200 checked below, and the longer side ends at 200, as
        // with the camera photo.
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Media.query returns this path for the picked content Uri.
        Media.path = picture.getPath();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        tap(R.string.ProfileSave);

        // Saving from the user row keeps state 9 both in the table and in the model's current
        // user.
        assertEquals(9, (int) user().getAsInteger("state"));
        assertEquals(9, Model.getInstance().getCurrentUser().getState());
        assertEquals("Erika Beispiel", user().getAsString("name"));
        // Unlike the camera capture, the picked original is not deleted.
        assertTrue(picture.exists());
        assertSize(new File(Globals.directoryFiles(), user().getAsString("photoName")), 150, 200);
        assertTrue(Model.getInstance().getOpenedContainers().peek() instanceof ContainerMainMenu);
        assertTrue(shownTexts().contains("Erika Beispiel"));
        assertShown(first(root(), UserView.class).getChildAt(0), 3, 4);
        assertNotNull(first(root(), TabView.class));

        // a camera that wrote no photo: the profile is saved and the old photo stays
        String photoName = user().getAsString("photoName");
        first(root(), UserView.class).performClick();
        idle();
        tap(R.string.ProfilePhotoCapture);
        // Deleting capture.jpg makes sure the camera result finds no file.
        new File(Globals.directoryFiles(), "capture.jpg").delete();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        tap(R.string.ProfileSave);
        assertTrue(Model.getInstance().getOpenedContainers().peek() instanceof ContainerMainMenu);
        assertEquals(photoName, user().getAsString("photoName"));
        assertSize(new File(Globals.directoryFiles(), photoName), 150, 200);
    }

    @Test
    public void unreadablePickedImageLeavesTheProfileWithoutPhoto() throws Exception {
        start();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        type(R.string.LoginPZN, "10318559");
        tap(R.string.LoginLogin);
        type(R.string.ProfileName, "Erika Muster");
        tap(R.string.ProfilePhotoSelect);
        // The picked path points to a file that was never written.
        Media.path = new File(Environment.getExternalStorageDirectory(), "DCIM/gone.jpg").getPath();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        idle();
        // An unreadable image leaves no image in the profile, yet onboarding still continues.
        assertNull(((ContainerProfile) top()).getImage());
        tap(R.string.ProfileNext);
        assertTrue(top() instanceof ContainerEventInjection);
        assertNull(user().getAsString("photoName"));
    }

    /**
     * Fails the test if no dialog was shown; otherwise returns the latest dialog's message.
     */
    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Only the first row with isActive=1 is returned, and null when there is none.
     */
    private static ContentValues user() {
        ArrayList<ContentValues> users = Database.getInstance().select("Users", "isActive=1");
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Reads every Events row and counts those whose typeClass equals the given name exactly.
     */
    private static int events(String typeClass) {
        int count = 0;
        for (ContentValues event : Database.getInstance().select("Events"))
            if (typeClass.equals(event.getAsString("typeClass")))
                count++;
        return count;
    }

    /**
     * Writes a blank ARGB bitmap as a quality-90 JPEG. The try block closes the stream, so the
     * file is complete before the app reads it.
     */
    private static void jpeg(File file, int width, int height) throws Exception {
        try (FileOutputStream output = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, output);
        }
    }

    private static void assertSize(File photo, int width, int height) throws Exception {
        byte[] head = new byte[2];
        try (FileInputStream input = new FileInputStream(photo)) {
            assertEquals(2, input.read(head));
        }
        // The first two bytes must be the JPEG start marker, so the stored photo is a JPEG
        // whatever its name.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), options);
        // Comparing "WxH" strings reports both sides in one failure message.
        assertEquals(width + "x" + height, options.outWidth + "x" + options.outHeight);
    }

    /** The photo view shows a picture of the given side ratio, not its square placeholder. */
    private static void assertShown(View photoView, int width, int height) {
        // Expects a ViewGroup whose first child is an ImageView holding a BitmapDrawable; any
        // other layout fails with a cast error.
        Bitmap shown = ((BitmapDrawable) ((ImageView) ((ViewGroup) photoView).getChildAt(0)).getDrawable()).getBitmap();
        // Compares ratios by cross-multiplying, so no rounding happens. For 200x150 against 4:3,
        // 4*150 = 600 = 3*200.
        assertEquals(width * shown.getHeight(), height * shown.getWidth());
    }

    /** The first shown view of the given type. */
    /** The media provider as the camera and gallery use it: no content Uri for a scanned file, a picked image's path. */
    private static class Media extends ContentProvider {
        /**
         * Static, so the registered provider instance sees the value a test sets before it
         * delivers the pick result.
         */
        static String path;

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Returns an empty Bundle rather than null to any call.
            return new Bundle();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query, whatever its Uri, projection or selection, gets one row whose only data
            // column holds path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Reports no rows deleted.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Reports no rows updated.
            return 0;
        }
    }
}
