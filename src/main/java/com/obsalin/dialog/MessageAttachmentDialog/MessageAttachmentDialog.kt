/*
 * Shows an attachment chooser offering take-photo, gallery, location and cancel, and reports the
 * choice to an OnActionListener. onCreate installs the layout, makes the window background
 * transparent with a 0.7 dim behind it, and registers the dialog itself as the click handler for
 * the four frames. onClick maps the tapped view's id to a listener method and then closes the
 * dialog.
 */
package com.obsalin.dialog.MessageAttachmentDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import com.obsalin.R

class MessageAttachmentDialog(context: Context) : Dialog(context,R.style.AppTheme_NoActionBar), View.OnClickListener {
    private var onActionListener: OnActionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.dialog_message_attachment_dailog)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val attr = window?.attributes
        attr?.dimAmount = 0.7f
        window?.attributes = attr

        initListeners()
    }


    private fun initListeners() {
        // The safe calls skip any frame whose id is not found in the inflated layout.
        findViewById<FrameLayout>(R.id.flTakePhoto)?.setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flGetFromGallery)?.setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flSendLocation)?.setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flSendAttachmentCancel)?.setOnClickListener(this)

    }

    override fun onClick(view: View?) {
        when(view?.id){

            R.id.flTakePhoto -> onActionListener?.takePhoto()
            R.id.flGetFromGallery -> onActionListener?.getPhotoFromGalery()
            R.id.flSendLocation -> onActionListener?.sendLocation()
            R.id.flSendAttachmentCancel -> onActionListener?.cancel()

        }

        // Every click dismisses the dialog, even when no listener is set or the id matches none of
        // the branches.
        dismiss()
    }

    /**
     * The listener is read only at click time, so it can be set before or after the dialog is
     * shown.
     */
    fun setOnClickListener(onActionListener: OnActionListener){
        this.onActionListener=onActionListener
    }

    interface OnActionListener{
        fun takePhoto()
        fun getPhotoFromGalery()
        fun sendLocation()
        fun cancel()
    }
}
