/*
 * A profile editing screen with name and phone fields, a photo view, buttons to take or pick a
 * photo, and a save or next button. Edits go straight into the ContainerProfile through
 * afterTextChanged, and updateState enables the save button from the save command's canExecute and
 * refreshes the photo. For a photo, the template registers as MainActivity's result listener and
 * starts the camera or the gallery. The camera writes into a capture file, while a gallery pick is
 * copied into that same file, and then the file is set as the container's image. An "image"
 * property change from the container runs updateState. load and unload attach and detach the save
 * command listener.
 */
package com.alsator.p628.view.templates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alsator.p628.MainActivity;
import com.alsator.p628.R;
import com.alsator.p628.globals.Globals;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerProfile;
import com.alsator.p628.valueObjects.ContainerUser;
import com.alsator.p628.view.controls.UserPhotoView;
import com.alsator.p628.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ContainerProfileTemplate extends ContainerBaseTemplate implements MainActivity.MainActivityResultListener {

    //region fields

    private ContainerProfile _profileContainer;

    private EditText             _textFieldName;
    private EditText             _textFieldPhone;
    private UserPhotoView        _photoView;
    private View                 _buttonPhotoCapture;
    private View                 _buttonPhotoSelect;
    private View                 _buttonSave;
    /**
     * One fixed file in Globals.directoryFiles() receives both camera and gallery photos, so each
     * new photo overwrites the last.
     */
    private File                 _capturedPhotoFile;

    //endregion

    //region init

    public ContainerProfileTemplate(Context context)
    {
        super(context);
    }

    public ContainerProfileTemplate(ContainerBase container, Context context)
    {
        super(container, context);
        _profileContainer = (ContainerProfile) container;
        // Created before loadView and viewDidLoad, so the file is ready before any photo button
        // can be used.
        _capturedPhotoFile = new File(Globals.directoryFiles(), "capture.jpg");
        loadView();
        viewDidLoad();
    }

    //endregion

    //region update state

    @Override
    protected void updateState()
    {
        super.updateState();

        // Save is clickable only while canExecute(null) is true; when disabled it is drawn at the
        // disabled alpha.
        _buttonSave.setClickable(_profileContainer.getSaveCommand().canExecute(null));
        _buttonSave.setAlpha(_buttonSave.isClickable() ? 1.0f : Styles.disabledButtonAlpha());

        // Runs on every updateState, so an image change from onActivityResult shows once the
        // container reports it.
        _photoView.setImage(_profileContainer.getImage());
    }

    //endregion

    //region events

    public void onClick(View button)
    {
        // The base handles its own clicks first; the checks below compare view references.
        super.onClick(button);

        if (button == _buttonSave)
            _profileContainer.getSaveCommand().execute(null);
        else if (button == _buttonPhotoCapture)
            showCapture(false);
        else if (button == _buttonPhotoSelect)
            showCapture(true);
    }

    private void showCapture(boolean useGallery)
    {
        // Registered before the activity starts, so the result comes back to this template.
        MainActivity.getSharedActivity().setActivityResultListener(this);

        Intent intent;
        if (useGallery) {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
        }
        else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is told to write the photo straight into the capture file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(_capturedPhotoFile));
        }
        // onActivityResult does not check request code 1.
        MainActivity.getSharedActivity().startActivityForResult(intent, 1);
    }

    private String getPath(Uri uri)
    {
        // Asks the media store for its file path column.
        String[] projection = { MediaStore.Images.Media.DATA };

        Cursor cursor = MainActivity.getSharedActivity().managedQuery(uri, projection, null, null, null);

        String result = null;

        if( cursor != null )
        {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The path is read from the first row of the result.
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }

        // fall back to the raw uri path when the media store has no file path
        if(result == null) {
            result = uri.getPath();
        }

        return result;
    }

    /**
     * dst is truncated and rewritten in 1024-byte chunks until read reports the end. Returns
     * false when src cannot be read or dst cannot be written.
     */
    private boolean copy(File src, File dst)
    {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            return true;
        }
        catch(Exception e) {
            return false;
        }
    }

    //endregion

    //region view

    public void load()
    {
        super.load();
        // The navigation title is set each time the view is loaded.
        getNavigationView().getTitleLabel().setText(R.string.ProfileNavigationTitle);
        // The template listens to the save command only while loaded; unload clears this.
        _profileContainer.getSaveCommand().setListener(this);
    }

    public void show()
    {
        super.show();
        // The photo view follows the template's show and hide.
        _photoView.show();
    }

    public void hide()
    {
        super.hide();
        _photoView.hide();
    }

    public void unload()
    {
        super.unload();
        _profileContainer.getSaveCommand().setListener(null);
    }

    //endregion

    //region private methods

    protected void loadView()
    {
        super.loadView();

        addText(R.string.ProfileHeadline, Gravity.CENTER, true, Styles.marginSmall());

        addText(R.string.ProfileName, Gravity.CENTER, false, Styles.marginSmall());
        // A non-empty stored name prefills the field. Otherwise the overload taking the
        // ProfileName resource is used.
        _textFieldName = _profileContainer.getName() != null && _profileContainer.getName().length() > 0 ? addTextField(_profileContainer.getName()) : addTextField(R.string.ProfileName);
        // Removing and then adding the watcher keeps it registered exactly once, whatever
        // addTextField did.
        _textFieldName.removeTextChangedListener(this);
        _textFieldName.setGravity(Gravity.CENTER);
        _textFieldName.setInputType(InputType.TYPE_CLASS_TEXT);
        _textFieldName.addTextChangedListener(this);

        addText(R.string.ProfilePhone, Gravity.CENTER, false, Styles.marginSmall());
        _textFieldPhone = _profileContainer.getPhone() != null && _profileContainer.getPhone().length() > 0 ? addTextField(_profileContainer.getPhone()) : addTextField(R.string.ProfilePhone);
        _textFieldPhone.removeTextChangedListener(this);
        _textFieldPhone.setGravity(Gravity.CENTER);
        // The phone field uses the phone keypad, and the name field uses plain text.
        _textFieldPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        _textFieldPhone.addTextChangedListener(this);

        _photoView = new UserPhotoView(getContext(), _profileContainer, R.drawable.icon_person_large, R.drawable.overlay_takeapictorial);
        // The cast assumes UserPhotoView has already given itself LinearLayout params; only the
        // top margin is adjusted.
        LinearLayout.LayoutParams photoViewParams = (LinearLayout.LayoutParams) _photoView.getLayoutParams();
        photoViewParams.topMargin = getTopMarginInScrollViewForView(_photoView);

        // Unlike texts and buttons, the photo view is added to the scroll content directly.
        _scrollContentView.addView(_photoView);
        _photoView.show();

        _buttonPhotoCapture = addButton(R.string.ProfilePhotoCapture, R.drawable.bg_button);
        _buttonPhotoSelect = addButton(R.string.ProfilePhotoSelect, R.drawable.bg_button);

        // If every bit of StateCompleted is set in the state, the button reads ProfileSave;
        // otherwise it reads ProfileNext.
        _buttonSave = addButton(((_profileContainer.getState() & ContainerUser.StateCompleted) == ContainerUser.StateCompleted) ? R.string.ProfileSave : R.string.ProfileNext);
    }

    //endregion

    //region textfield delegate

    public void afterTextChanged(Editable text)
    {
        // The base's _currentTextField decides which property receives the text; a change in
        // neither field is ignored.
        if (_currentTextField == _textFieldName)
            _profileContainer.setName(text.toString());
        else if (_currentTextField == _textFieldPhone)
            _profileContainer.setPhone(text.toString());
    }

    //endregion

    //region rsultlistener

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled or failed result leaves the image unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // the camera writes straight to the capture file; only a picked image has to be copied
            if (data != null && data.getData() != null) {
                Uri selectedImageUri = data.getData();
                String path = this.getPath(selectedImageUri);
                // The path may be the URI's own path when the media store gave none.
                File file = new File(path);
                // A picked image that cannot be read leaves the image unchanged.
                if (!copy(file, _capturedPhotoFile))
                    return;
            }
            // Camera results reach this line directly, because the file was already written.
            _profileContainer.setImage(_capturedPhotoFile);
        }
    }

    //endregion

    //region property change delegate

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);
        // Only "image" changes from this container trigger a refresh here; the base handles
        // everything else.
        if (event.getSource() == _profileContainer && event.getPropertyName().equals("image"))
            updateState();
    }

    //endregion
}
