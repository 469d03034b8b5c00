/*
 * Receives the score and comment from the demand card rating dialog and posts them for the
 * fragment's current demand card through the fragment's message controller, with RateSaveListener
 * handling the reply.
 */
package com.obsalin.fragment.customer.message.customerChat

import com.obsalin.dialog.RateAndCommentDialog.DemandCardRateAndCommentDialog

class RateServicemanListener(val fragment: CustomerChatFragment, val rateAndCommentDialog: DemandCardRateAndCommentDialog) : DemandCardRateAndCommentDialog.OnDemandCardRateAndCommentListener {
    /**
     * Nothing is posted while the fragment has no demandCardId.
     */
    override fun saveData(ratingScore: Int, comment: String) {

        fragment.demandCardId?.let {
            fragment.messageController?.demandCardRate(it, comment, ratingScore, RateSaveListener(this, comment, ratingScore))
        }
    }

}
