/*
 * A click listener that dismisses the location InfoDialog.Builder it holds, regardless of which
 * view is clicked.
 */
package com.obsalin.fragment.customer.message.customerChat

import android.view.View

import com.obsalin.dialog.InfoDialog.InfoDialog

class LocationDialogDismissListener(private val locationDialog: InfoDialog.Builder) : View.OnClickListener {
  override fun onClick(view: View) {
    locationDialog.dismiss()
  }

}
