/*
 * Handles the positive button of the rate-us dialog. It records that the prompt was answered,
 * opens this app's store listing and then closes the dialog.
 */
package com.obsalin.fragment.customer.message.customerChat

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View

import com.obsalin.AppcentApplication
import com.obsalin.dialog.InfoDialog.InfoDialog

internal class RateUsClickListener(private val rateUsDialog: InfoDialog.Builder, private val customerChatFragment: CustomerChatFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The flag is cleared before any intent starts, so it stays cleared even if opening the
        // store fails.
        AppcentApplication.clientPreferences.isFirstRateUs = false

        val appPackageName = customerChatFragment.context?.packageName
        // The market: scheme targets an installed store app. ActivityNotFoundException means no
        // app can handle it.
        try {
            customerChatFragment.startActivity(
                Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)))
        }
        catch (e: ActivityNotFoundException) {
            // No store app installed, open the store page in a browser instead
            customerChatFragment.startActivity(
                Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + customerChatFragment.context?.packageName)))
        }
        rateUsDialog.dismiss()
    }
}
