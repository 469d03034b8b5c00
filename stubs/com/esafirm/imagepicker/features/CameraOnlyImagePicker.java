// Stand-in for the ImagePicker library (com.esafirm.imagepicker): the camera-only picker that
// ImagePicker.cameraOnly() returns.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

/**
 * Takes one photo with the system camera. The camera hands back its picture as the "data" bitmap
 * of the result Intent, which ImagePicker.getImages saves to a file.
 */
public class CameraOnlyImagePicker {

    /** Opens the camera; the result comes to the fragment with the picker's own request code. */
    public void start(Fragment fragment) {
        ImagePicker.remember(fragment.requireContext());
        ImagePicker.lastLimit = 1;
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ImagePicker.RC_IMAGE_PICKER);
    }

    /** Opens the camera; the result comes to the activity with the given request code. */
    public void start(Activity activity, int requestCode) {
        ImagePicker.remember(activity);
        ImagePicker.lastLimit = 1;
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }
}
