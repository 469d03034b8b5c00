/*
 * Holds one serviceman's entry in a demand's details: identity, ratings, status, unread message
 * count and an optional comment.
 */
package com.obsalin.model.customer.demand.detail

/**
 * Every field is var, so it can change after construction. Last login, comment, comment id and
 * registration date may be null. The overall rating is a Double, while the card rating is an Int.
 */
data class DemandDetailServiceman(var servicemanId: String,
                                  var firstName: String,
                                  var lastName: String,
                                  var ratingScore: Double,
                                  var photoId: String,
                                  var demandCardStatusId: String,
                                  var unReadMessageCount: Int,
                                  var demandCardRatingScore: Int,
                                  var servicemanCompletedDemandCount: Int,
                                  var servicemanLastLogin: String?,
                                  var isHaveCertificate: Boolean,
                                  var isBlocked: Boolean,
                                  var comment: String?,
                                  var commentId: String?,
                                  var regDate: String?)
