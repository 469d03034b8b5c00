/*
 * Closes the given bottom sheet on click; it is used for the cancel row of the delete-chat sheet.
 */
package com.obsalin.fragment.customer.message.customerChat

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

class DismissClickListener(private val menuListener: ChatMoreMenuListener, private val bottomSheetDialog: BottomSheetDialog) : View.OnClickListener {
  override fun onClick(view: View) {
    bottomSheetDialog.dismiss()
  }
}
