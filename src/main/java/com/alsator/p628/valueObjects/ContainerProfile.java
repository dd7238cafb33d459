/*
 * Extends the user container with a profile image file, which notifies when it changes, and an
 * original image file that is stored silently.
 */
package com.alsator.p628.valueObjects;

import java.io.File;

public class ContainerProfile extends ContainerUser {
    public final static String PropertyImage = "image";

    public ContainerProfile() {
        super();
    }

    private File _image;

    public File getImage() {
        return _image;
    }

    public void setImage(File value) {
        if (value != _image) {
            _image = value;

            notify(PropertyImage, null, null);
        }
    }

    private File _originalImage;

    public File getOriginalImage() {
        return _originalImage;
    }

    public void setOriginalImage(File value) {
        // No notification is sent, so listeners are not told when the original image changes.
        _originalImage = value;
    }
}
