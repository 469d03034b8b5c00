/*
 * Removes the fragment's message through the controller and, on a true result, pops the back stack
 * to leave the chat.
 */
package com.obsalin.fragment.customer.message.customerChat

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obsalin.utils.IDataListener

class DeleteConfirmListener(private val menuListener: ChatMoreMenuListener, private val bottomSheetDialog: BottomSheetDialog) : View.OnClickListener {
  override fun onClick(view: View) {
    menuListener.fragment.messageId?.let { messageId ->
      menuListener.fragment.messageController?.removeMessage(mutableListOf(messageId), object : IDataListener<Boolean> {
        override fun onDataLoaded(data: Boolean) {
          if (data) {
            menuListener.fragment.fragmentManager?.popBackStack()
          }
        }
      })
    }
    // The sheet is dismissed right away, without waiting for the removal result, and even when
    // messageId is null.
    bottomSheetDialog.dismiss()
  }
}
