/*
 * Shows the image from the "imageUrl" intent extra in a zoomable PhotoView, scaled by Picasso to
 * fit inside the view.
 */
package com.obsalin.activity.ServicemanProfilePhotoActivity

import android.os.Bundle

import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.Picasso
import com.obsalin.R
import com.obsalin.activity.BaseActivity

class ServicemanProfilePhotoActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_serviceman_profile_photo
    }

    override fun initListeners() {
    }

    override fun onCreateFinished(savedInstance: Bundle?) {
        val photo = intent.getStringExtra("imageUrl")
        // fit() delays loading until the view has a measured size, and centerInside() keeps the
        // whole image visible.
        Picasso.get().load(photo).fit().centerInside().into(findViewById<PhotoView>(R.id.ivServicemanPhoto));
    }



}
