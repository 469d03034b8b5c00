package com.obsalin.model.customer.demand.detail

/**
 * Sends one comment and one integer score for one demand card.
 */
data class DemandCardRateAndCommentRequest(

    var AccessToken: String,
    var DemandCardId: String,
    var Comment: String,
    var RatingScore: Int

)
