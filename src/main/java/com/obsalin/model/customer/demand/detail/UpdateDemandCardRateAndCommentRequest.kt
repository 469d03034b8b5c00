package com.obsalin.model.customer.demand.detail

/**
 * Comment and CommentId cannot be null here, and RatingScore has no range check.
 */
data class UpdateDemandCardRateAndCommentRequest(var AccessToken: String,
                                                 var CommentId: String,
                                                 var DemandCardId: String,
                                                 var Comment: String,
                                                 var RatingScore: Int
)
