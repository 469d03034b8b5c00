/*
 * Pairs one demand card id with a comment and an integer rating, plus a token.
 */
package com.obsalin.model.customer.demand.detail

data class DemandCardRateAndCommentRequest(

    var accessToken: String,
    var demandCardId: String,
    var comment: String,
    var ratingScore: Int

)
