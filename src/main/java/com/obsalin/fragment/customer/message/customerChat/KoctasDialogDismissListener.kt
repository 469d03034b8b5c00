/*
 * A click listener that dismisses the InfoDialog.Builder it was given, whichever view is clicked.
 */
package com.obsalin.fragment.customer.message.customerChat

import android.view.View

import com.obsalin.dialog.InfoDialog.InfoDialog

class KoctasDialogDismissListener(private val koctasDialog: InfoDialog.Builder) : View.OnClickListener {
  override fun onClick(view: View) {
    koctasDialog.dismiss()
  }

}
