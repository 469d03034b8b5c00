package com.obsalin.model.customer.demand.detail

/**
 * Only ServicemanLastLogin, Comment, CommentId and RegDate may be null. Every property is a var,
 * so equals and hashCode change if an instance is changed after being stored in a set or used as a
 * map key.
 */
data class DemandDetailServiceman(var ServicemanId: String,
                                  var FirstName: String,
                                  var LastName: String,
                                  var RatingScore: Double,
                                  var PhotoId: String,
                                  var DemandCardStatusId: String,
                                  var UnReadMessageCount: Int,
                                  var DemandCardRatingScore: Int,
                                  var ServicemanCompletedDemandCount: Int,
                                  var ServicemanLastLogin: String?,
                                  var IsHaveCertificate: Boolean,
                                  var IsBlocked: Boolean,
                                  var Comment: String?,
                                  var CommentId: String?,
                                  var RegDate: String?)
