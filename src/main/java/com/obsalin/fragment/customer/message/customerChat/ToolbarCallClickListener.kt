/*
 * Opens the fragment's call dialog with the serviceman's phone number from the response captured
 * at construction; a null number throws.
 */
package com.obsalin.fragment.customer.message.customerChat

import android.view.View

import com.obsalin.model.customer.demand.message.CustomerDetailsMessageResponse

class ToolbarCallClickListener(private val customerDetailsMessageResponse: CustomerDetailsMessageResponse, private val fragment: CustomerChatFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.showCallDialog(customerDetailsMessageResponse.serviceman.phoneNumber!!)
    }
}
