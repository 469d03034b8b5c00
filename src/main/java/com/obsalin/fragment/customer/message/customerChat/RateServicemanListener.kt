package com.obsalin.fragment.customer.message.customerChat

import com.obsalin.dialog.RateAndCommentDialog.DemandCardRateAndCommentDialog

class RateServicemanListener(private val customerChatFragment: CustomerChatFragment, private val demandCardRateAndCommentDialog: DemandCardRateAndCommentDialog) : DemandCardRateAndCommentDialog.OnDemandCardRateAndCommentListener {
    override fun saveData(ratingScore: Int, comment: String) {

        // Nothing is sent when the fragment has no demand card id or no message controller, so the
        // rating is dropped.
        customerChatFragment.demandCardId?.let {
            customerChatFragment.messageController?.demandCardRate(it, comment, ratingScore, RateServicemanSaveDataListener(this, comment, ratingScore))
        }
    }

}
