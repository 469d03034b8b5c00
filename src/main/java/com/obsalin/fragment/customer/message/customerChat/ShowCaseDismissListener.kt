/*
 * Dismisses the AlertDialog held in a shared Ref when clicked; nothing happens while the reference
 * is still null.
 */
package com.obsalin.fragment.customer.message.customerChat

import android.app.AlertDialog
import android.view.View

import kotlin.jvm.internal.Ref

class ShowCaseDismissListener(private val showCaseDialog: Ref.ObjectRef<AlertDialog?>) : View.OnClickListener {
  override fun onClick(view: View) {
    showCaseDialog.element?.dismiss()
  }
}
