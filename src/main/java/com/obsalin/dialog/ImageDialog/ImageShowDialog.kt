/*
 * Shows one image from a URL in a full-width, title-less dialog with a transparent window
 * background. Picasso loads the image into a zoomable view. A close icon ends the dialog the same
 * way the back key does.
 */
package com.obsalin.dialog.ImageDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.Picasso
import com.obsalin.R

class ImageShowDialog : Dialog, View.OnClickListener {

  var imageUrl: String
  var transparent: Boolean = false

  constructor(context: Context, imageUrl: String, transparent: Boolean = false) : super(context) {
    this.imageUrl = imageUrl
    this.transparent = transparent
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.dialog_image_show)
    window?.setBackgroundDrawableResource(android.R.color.transparent)
    // Transparent mode dims the screen behind to 0.7; otherwise the dim is 1.0, which hides it
    // fully.
    if (transparent)
      window?.attributes!!.dimAmount = 0.7f
    else
      window?.attributes!!.dimAmount = 1.0f
    window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    // Loading is asynchronous, so the image may appear after the dialog is already shown.
    Picasso.get().load(imageUrl).into(findViewById<PhotoView>(R.id.photoView))
    findViewById<ImageView>(R.id.dialogClose).setOnClickListener(this)
  }

  override fun onClick(view: View?) {
    when (view?.id) {
      R.id.dialogClose -> onBackPressed()
    }
  }
}
