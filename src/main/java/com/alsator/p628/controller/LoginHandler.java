/*
 * Drives the current user through the login, profile, injection and prescription steps and keeps
 * that user's row in the local Users table in step with the model. The handler listens to the
 * current user's property changes and to the stack of opened containers. On push it binds save,
 * back and next relay commands to itself; on pop it disposes them and reloads the current user.
 * Executing a command copies edited values into the current user, advances its state, saves it,
 * then calls handleUserState to push the matching step or unwind the stack once completed.
 */
package com.alsator.p628.controller;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.telephony.PhoneNumberUtils;
import android.util.Patterns;

import com.alsator.p628.R;
import com.alsator.p628.commands.RelayCommand;
import com.alsator.p628.globals.Globals;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerEvent;
import com.alsator.p628.valueObjects.ContainerEventInjection;
import com.alsator.p628.valueObjects.ContainerEventPrescription;
import com.alsator.p628.valueObjects.ContainerLogin;
import com.alsator.p628.valueObjects.ContainerProfile;
import com.alsator.p628.valueObjects.ContainerUser;
import com.alsator.p628.valueObjects.ObservableStack;
import com.alsator.p628.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class LoginHandler extends BaseHandler {

    /**
     * The shared current user is filled from the database before the listeners are added, so
     * loading does not fire propertyChange; the GUID set first is always replaced, either by the
     * stored id or by a fresh one from loadUser.
     */
    public LoginHandler() {
        super();

        // Handle User
        _model.getCurrentUser().setIdentifier(createGUID()); // temp
        loadUser(_model.getCurrentUser());

        _model.getCurrentUser().addPropertyChangeListener(this);

        _model.getOpenedContainers().addListener(this);
    }

    /**
     * Removes exactly the two subscriptions made in the constructor before the base class tears
     * down.
     */
    @Override
    public void dispose() {

        _model.getCurrentUser().removePropertyChangeListener(this);

        _model.getOpenedContainers().removeListener(this);

        super.dispose();
    }

    /**
     * Copies the first Users row with isActive=1 into the given user, or gives it a new identifier
     * and the login state when no such row exists. The listener is detached during the copy so the
     * setters do not reach propertyChange, where a Points change on the current user would write
     * the half-loaded user back to the table.
     */
    private void loadUser(ContainerUser User) {

        final ArrayList<ContentValues> cvUsers = _database.select("Users", "isActive=1");

        boolean isListener = User.isListener(this);
        if (isListener) User.removePropertyChangeListener(this);

        // Only the first active row is read; any further active rows are ignored.
        if (cvUsers.size() > 0) {

            final ContentValues cvUser = cvUsers.get(0);

            User.setState(cvUser.getAsInteger("state"));
            User.setIdentifier(cvUser.getAsString("id"));
            User.setPZNCode(cvUser.getAsString("pznCode"));
            User.setName(cvUser.getAsString("name"));
            User.setPhone(cvUser.getAsString("phone"));
            User.setPoints(cvUser.getAsInteger("points"));

            User.setPhotoName(cvUser.getAsString("photoName"));

        } else {

            // With no stored row, fields other than identifier and state keep whatever the object
            // already held.
            User.setIdentifier(createGUID());
            User.setState(ContainerUser.StateLogin);
        }

        if (isListener) User.addPropertyChangeListener(this);
    }

    /**
     * Saves the user as the row matched by isActive=1 and marks it active. Name, phone and photo
     * name are put only when non-null, so a null leaves that column out of the values passed to
     * save.
     */
    private void saveUser(ContainerUser User) {

        final ContentValues cv = new ContentValues();
        cv.put("state", User.getState());
        cv.put("id", User.getIdentifier());
        cv.put("isActive", true);
        cv.put("pznCode", User.getPZNCode());

        if (User.getName() != null) cv.put("name", User.getName());
        if (User.getPhone() != null) cv.put("phone", User.getPhone());

        cv.put("points", User.getPoints());

        if (User.getPhotoName() != null) cv.put("photoName", User.getPhotoName());

        _database.save("Users", cv, "isActive=1");
    }

    /**
     * Maps the current user's state to the container showing that step. In the completed state it
     * pops back to the bottom container and pushes nothing.
     */
    private void handleUserState() {

        ContainerBase containerBase = null;

        switch (_model.getCurrentUser().getState()) {

            case ContainerUser.StateLogin:

                containerBase = new ContainerLogin();
                break;

            case ContainerUser.StateProfile:

                containerBase = new ContainerProfile();
                break;

            case ContainerUser.StateInjection:

                containerBase = new ContainerEventInjection();
                break;

            case ContainerUser.StatePrescription:

                containerBase = new ContainerEventPrescription();
                break;

            case ContainerUser.StateCompleted:

                _model.getOpenedContainers().popTo(_model.getOpenedContainers().get(0));

                return;
        }

        // Compared by class, not instance, so repeated calls such as one on every resume do not
        // stack a second container of the same step.
        if (containerBase.getClass() != _model.getOpenedContainers().peek().getClass()) _model.getOpenedContainers().push(containerBase);
    }

    /**
     * Writes a downscaled, upright JPEG copy of the image to the files directory under a random
     * UUID name. Returns null if the image cannot be read or writing fails.
     */
    private File saveImage(File image) {

        File file;

        ExifInterface exif = null;

        try {

            exif = new ExifInterface(image.getAbsolutePath());

        } catch (Exception e) {

            return null;
        }

        // EXIF dimensions are read before decoding to choose a sample size; they are replaced by
        // the decoded bitmap's real size further down.
        int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
        int height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
        int rotation = 0;

        final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        // Only the three plain rotations are applied; mirrored or other orientations leave
        // rotation at 0.
        switch (orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:

                rotation = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:

                rotation = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:

                rotation = 270;
                break;
        }

        // The longer side is scaled to 200 pixels and smaller images keep factor 1. Example:
        // 4000x3000 gives 200/4000 = 0.05, a requested size of 200x150.
        final int target = 200;

        float factor = (width > height ? target / (float)width : target / (float)height);
        if (factor > 1) factor = 1;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Sampling lets the decoder produce a reduced bitmap without loading the full image; the
        // reduction is whatever Styles.calculateInSampleSize picks, so an exact scale follows.
        options.inSampleSize = Styles.calculateInSampleSize(width, height, (int)(width * factor), (int)(height * factor));

        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
        if (bitmap == null) return null;

        width = bitmap.getWidth();
        height = bitmap.getHeight();

        // Recomputed from the decoded size, because sampling alone can leave the longer side above
        // 200.
        factor = (width > height ? target / (float)width : target / (float)height);
        if (factor > 1) factor = 1;

        if (factor < 1) bitmap = Bitmap.createScaledBitmap(bitmap, (int)(width * factor), (int)(height * factor), true);

        if (rotation != 0) {

            final Matrix matrix = new Matrix();
            // Rotating about the centre with createBitmap swaps width and height for 90 and 270
            // degrees.
            matrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // A random name means the new copy never overwrites the previous photo file; the caller
        // deletes that one itself.
        file = new File(Globals.directoryFiles(), UUID.randomUUID().toString() + ".jpg");

        try {

            final FileOutputStream FOS = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, FOS);
            FOS.close();

        } catch (Exception e) {

            // A failed write returns null, which the caller treats as a reason to keep the old
            // photo.
            file = null;
        }

        return file;
    }

    /**
     * Turns a pushed user-type container into an editing copy: it is refilled from the database
     * and its save and back commands are bound to this handler. A back command must already be
     * present, since it is disposed without a null check. The current user is already subscribed
     * in the constructor, so only other instances are subscribed here.
     */
    private void initializeUser(ContainerUser User) {

        loadUser(User);

        User.setSaveCommand(new RelayCommand(User, this));

        User.getBackCommand().dispose();
        User.setBackCommand(new RelayCommand(User, this));

        if (User != _model.getCurrentUser()) User.addPropertyChangeListener(this);
    }

    /**
     * Undoes initializeUser. It then reloads the current user, so values written to it but not
     * saved revert to the stored row, such as a name and phone copied before a failed phone check.
     */
    private void disposeUser(ContainerUser User) {

        if (User != _model.getCurrentUser()) User.removePropertyChangeListener(this);

        User.getSaveCommand().dispose();

        User.getBackCommand().dispose();

        loadUser(_model.getCurrentUser());
    }

    /**
     * Points the profile at the stored photo and records that same File as the original;
     * relayCommandExecute compares the two by reference to detect a picked or removed photo.
     */
    private void initializeProfile(ContainerProfile Profile) {

        initializeUser(Profile);

        if (_model.getCurrentUser().getPhotoName() != null) {

            Profile.setImage(new File(Globals.directoryFiles(), _model.getCurrentUser().getPhotoName()));
            Profile.setOriginalImage(Profile.getImage());
        }
    }

    /**
     * Clears both references so a later push starts again from the stored photo name.
     */
    private void disposeProfile(ContainerProfile Profile) {

        disposeUser(Profile);

        Profile.setImage(null);
        Profile.setOriginalImage(null);
    }

    /**
     * Event screens get a next command, and a rebound back command if one exists, only while the
     * flow is unfinished; after completion this handler adds nothing to them.
     */
    private void initializeEvent(ContainerEvent Event) {

        if (_model.getCurrentUser().getState() != ContainerUser.StateCompleted) {

            if (Event.getBackCommand() != null) {

                Event.getBackCommand().dispose();
                Event.setBackCommand(new RelayCommand(Event, this));
            }

            Event.setNextCommand(new RelayCommand(Event, this));
        }
    }

    private void disposeEvent(ContainerEvent Event) {

        // The null check covers events pushed after completion, which never received a next
        // command.
        if (Event.getNextCommand() != null) Event.getNextCommand().dispose();
    }

    @Override
    public void applicationDidResume() {

        super.applicationDidResume();

        // Re-applies the stored state on every resume so the stack shows the matching step;
        // handleUserState skips the push when that step is already on top.
        if (_model.getCurrentUser().getState() != ContainerUser.StateCompleted) handleUserState();
    }

    /**
     * Login save needs a non-empty PZN code and profile save a non-empty name; event next needs an
     * unfinished flow. Every other command on these containers reports false.
     */
    @Override
    public boolean relayCommandCanExecute(RelayCommand Command, Object Parameter) {

        boolean bReturn;

        if (Command.getObject() instanceof  ContainerUser) {

            final ContainerUser User = (ContainerUser)Command.getObject();

            if (Command == User.getSaveCommand()) {

                if (User instanceof ContainerLogin) {

                    bReturn = (User.getPZNCode() != null && User.getPZNCode().length() > 0);

                } else if (User instanceof ContainerProfile) {

                    bReturn = (User.getName() != null && User.getName().length() > 0);

                } else {

                    bReturn = false;
                }

            } else {

                bReturn = false;
            }

        } else if (Command.getObject() instanceof ContainerEvent) {

            final ContainerEvent event = (ContainerEvent)Command.getObject();

            if (Command == event.getNextCommand()) {

                bReturn = (_model.getCurrentUser().getState() != ContainerUser.StateCompleted);

            } else {

                bReturn = false;
            }

        } else {

            bReturn = false;
        }

        return bReturn;
    }

    @Override
    public void relayCommandExecute(RelayCommand Command, Object Parameter) {

        if (Command.getObject() instanceof  ContainerUser) {

            final ContainerUser User = (ContainerUser)Command.getObject();

            if (Command == User.getSaveCommand()) {

                if (User instanceof ContainerLogin) {

                    // The code is accepted only if Globals.pznNumber() contains it; then the user
                    // moves to the profile step. Otherwise an alert is shown and the method
                    // returns before anything is saved.
                    if (User.getPZNCode() != null && Globals.pznNumber().contains(User.getPZNCode())) {

                        _model.getCurrentUser().setPZNCode(User.getPZNCode());

                        _model.getCurrentUser().setState(ContainerUser.StateProfile);

                    } else {

                        new AlertDialog.Builder(getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.Note)
                        .setMessage(R.string.LoginPZNWrong)
                        .setNegativeButton(R.string.Close, null)
                        .show();

                        return;
                    }

                } else if (User instanceof ContainerProfile) {

                    final ContainerProfile profile = (ContainerProfile)User;

                    // Name and phone are copied into the current user before the phone is checked,
                    // so a rejected phone leaves them set in memory but unsaved.
                    _model.getCurrentUser().setName(User.getName());
                    _model.getCurrentUser().setPhone(User.getPhone());

                    // An empty phone is allowed. A non-empty one must pass both Android's PHONE
                    // pattern and PhoneNumberUtils.isGlobalPhoneNumber, or an alert appears and
                    // nothing is saved.
                    if (_model.getCurrentUser().getPhone() != null && _model.getCurrentUser().getPhone().length() > 0 && (!Patterns.PHONE.matcher(_model.getCurrentUser().getPhone()).matches() || !PhoneNumberUtils.isGlobalPhoneNumber(_model.getCurrentUser().getPhone()))) {

                        new AlertDialog.Builder(getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.InvalidInputAlertHeader)
                        .setMessage(R.string.InvalidInputAlertTextPhone)
                        .setNegativeButton(R.string.InvalidInputAlertButton, null)
                        .show();

                        return;
                    }

                    // Editing the profile after completion keeps the completed state; otherwise
                    // the flow moves on to injection.
                    if (_model.getCurrentUser().getState() != ContainerUser.StateCompleted) _model.getCurrentUser().setState(ContainerUser.StateInjection);

                    // A reference comparison: a newly picked file or a removed photo makes the two
                    // differ.
                    if (profile.getImage() != profile.getOriginalImage()) {

                        // A copy is written only when an image is set; a null image means the
                        // photo was removed.
                        final File fileImage = (profile.getImage() != null ? saveImage(profile.getImage()) : null);

                        // The old photo goes only once it is removed or its new copy is written;
                        // if the copy fails, the old photo stays.
                        if (profile.getOriginalImage() != null && (profile.getImage() == null || fileImage != null)) profile.getOriginalImage().delete();

                        if (profile.getImage() == null) {

                            _model.getCurrentUser().setPhotoName(null);

                        } else if (fileImage != null) {

                            // After a successful copy the picked source file is deleted. The copy
                            // then becomes both image and original, so saving again without
                            // changes finds them equal.
                            profile.getImage().delete();

                            _model.getCurrentUser().setPhotoName(fileImage.getName());
                            
                            profile.setOriginalImage(fileImage);
                            profile.setImage(profile.getOriginalImage());
                        }
                    }
                }
            }

            // Every command on a user container that reaches this point, not only save, saves the
            // current user and re-applies its state.
            saveUser(_model.getCurrentUser());

            handleUserState();

        } else if (Command.getObject() instanceof ContainerEvent) {

            final ContainerEvent Event = (ContainerEvent)Command.getObject();

            if (Command == Event.getNextCommand()) {

                // Only an exact ContainerEventInjection leads to prescription. Any other event
                // class completes the flow, and handleUserState then pops to the bottom container.
                _model.getCurrentUser().setState((Event.getClass() == ContainerEventInjection.class ? ContainerUser.StatePrescription : ContainerUser.StateCompleted));

                saveUser(_model.getCurrentUser());

                handleUserState();
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent Event) {

        super.propertyChange(Event);

        // Any change on a user container re-evaluates its save command, so the button follows the
        // typed PZN code or name. Only a Points change on the current user is saved at once; other
        // fields reach the table through the commands.
        if (Event.getSource() instanceof ContainerUser) {

            final ContainerUser User = (ContainerUser)Event.getSource();

            if (User.getSaveCommand() != null) ((RelayCommand)User.getSaveCommand()).trigerCanExecuteChanged();

            if ((User == _model.getCurrentUser())) {

                if (Event.getPropertyName().equals("Points")) { // points got changed

                    saveUser(User);
                }
            }
        }
    }

    @Override
    public void stackDidPushObject(ObservableStack<ContainerBase> Stack, ContainerBase containerBase) {

        super.stackDidPushObject(Stack, containerBase);

        // ContainerProfile is tested before ContainerUser because it is a subtype that needs the
        // extra photo handling.
        if (containerBase instanceof ContainerProfile) {

            initializeProfile((ContainerProfile)containerBase);

        } else if (containerBase instanceof ContainerUser) {

            initializeUser((ContainerUser)containerBase);

        } else if (containerBase instanceof ContainerEvent) {

            initializeEvent((ContainerEvent)containerBase);
        }
    }

    @Override
    public void stackDidPopObject(ObservableStack<ContainerBase> Stack, ContainerBase containerBase) {

        super.stackDidPopObject(Stack, containerBase);

        // Same order as on push, so a profile gets its image references cleared as well as the
        // user teardown.
        if (containerBase instanceof ContainerProfile) {

            disposeProfile((ContainerProfile)containerBase);

        } else if (containerBase instanceof ContainerUser) {

            disposeUser((ContainerUser)containerBase);

        } else if (containerBase instanceof ContainerEvent) {

            disposeEvent((ContainerEvent)containerBase);
        }
    }
}
