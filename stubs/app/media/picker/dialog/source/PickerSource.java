// Stand-in for the image picker library (camera / gallery chooser): where the image is picked from.
package app.media.picker.dialog.source;

/** Where the image picker takes the image from: the camera, the gallery, or either (the user chooses). */
public enum PickerSource {
    BOTH,
    CAMERA,
    GALLERY
}
