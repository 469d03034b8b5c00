/*
 * Runs when the block-serviceman dialog is cancelled. If that dialog reports the serviceman as
 * blocked, it shows a non-cancellable success dialog whose confirm action refetches the profile
 * detail.
 */
package com.obsalin.fragment.customer.message.customerChat

import android.content.DialogInterface

import com.obsalin.R
import com.obsalin.dialog.BlockServicemanDialog.BlockServicemanDialog
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog

class BlockedCancelListener(private val blockDialog: BlockServicemanDialog, private val menuListener: ChatMoreMenuListener) : DialogInterface.OnCancelListener {
  override fun onCancel(di: DialogInterface?) {
    // A cancel without a completed block shows nothing, so closing the dialog early leaves the
    // screen unchanged.
    if (blockDialog.isBlocked) {
      StatusCustomDialog(menuListener.fragment.parent!!, R.drawable.popup_success, "Usta engellendi", "Engellenen usta listenizi Profilim sayfasından düzenleyebilirsiniz.", "Tamam", null, object : StatusCustomDialog.OnActionListener {
        override fun onDone() {
          menuListener.fragment.fetchProfileDetail()
        }

        override fun onCancel() {
          // None
        }
      }).apply {
        setCancelable(false)
      }.show()
    }
  }
}
