/*
 * Shows a menu of photo actions and records which choice closed it, so the caller can read
 * actionType after the dialog is dismissed. onCreate inflates the layout, sends every option's
 * clicks to onClick, and hides the delete row when isPhotoExist is false. Each option sets its own
 * code and dismisses, while cancel only dismisses, so a cancelled dialog keeps 0 or whatever code
 * an earlier choice left.
 */
package com.obsalin.dialog.PhotoUpdateDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window

import com.obsalin.R
import kotlinx.android.synthetic.main.dialog_photo_update.*

class PhotoUpdateDialog(
    context: Context,
    var isPhotoExist: Boolean
) : Dialog(context, R.style.AppTheme), View.OnClickListener {

    /*
    * actionType :
    *
    * 1 : Foto çek
    * 2 : Galeriden seç
    * 3 : Mevcut fotoğrafı sil
    * İptal : dialog kapanır, actionType değişmez
    *
    * */
    var actionType = 0
        private set


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window?.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_photo_update)

        initListeners()

        if (!isPhotoExist) {
            flDeletePhoto.visibility = View.GONE
        }
    }

    private fun initListeners() {
        flTakePhoto?.setOnClickListener(this)
        flGetFromGallery?.setOnClickListener(this)
        flDeletePhoto?.setOnClickListener(this)
        flCancel?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.flTakePhoto -> {
                actionType = 1
                dismiss()
            }
            R.id.flGetFromGallery -> {
                actionType = 2
                dismiss()
            }
            R.id.flDeletePhoto -> {
                actionType = 3
                dismiss()
            }
            R.id.flCancel -> {
                dismiss()
            }
        }
    }


}
