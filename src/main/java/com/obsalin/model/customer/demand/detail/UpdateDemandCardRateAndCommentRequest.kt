/*
 * Holds the values for a request that sets a demand card's rating score and comment text.
 */
package com.obsalin.model.customer.demand.detail

/**
 * Every field here is non-null.
 */
data class UpdateDemandCardRateAndCommentRequest(var accessToken: String,
                                                 var commentId: String,
                                                 var demandCardId: String,
                                                 var comment: String,
                                                 var ratingScore: Int
)
