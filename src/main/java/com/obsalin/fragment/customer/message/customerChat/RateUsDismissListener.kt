/*
 * Closes the rate-us dialog without recording anything. The fragment uses it for the dialog's
 * later button.
 */
package com.obsalin.fragment.customer.message.customerChat

import android.view.View

import com.obsalin.dialog.InfoDialog.InfoDialog

internal class RateUsDismissListener(private val rateUsDialog: InfoDialog.Builder) : View.OnClickListener {
    override fun onClick(view: View?) {
        rateUsDialog.dismiss()
    }
}
