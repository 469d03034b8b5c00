/*
 * Shows one image in a zoomable PhotoView, loaded from the "imageUrl" intent extra, using the same
 * layout and ivServicemanPhoto view as the profile-photo screen.
 */
package com.obsalin.activity.ServicemanCertificatePhotoActivity

import android.os.Bundle

import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.Picasso
import com.obsalin.R
import com.obsalin.activity.BaseActivity

class ServicemanCertificatePhotoActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_serviceman_profile_photo
    }

    override fun initListeners() {
    }

    override fun onCreateFinished(savedInstance: Bundle?) {
        val photo = intent.getStringExtra("imageUrl")
        // fit() waits until the view is measured, then centerInside() scales the image to fit
        // inside it without cropping.
        Picasso.get().load(photo).fit().centerInside().into(findViewById<PhotoView>(R.id.ivServicemanPhoto))
    }


}
