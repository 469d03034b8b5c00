/*
 * Describes one service request with its customer, status, ratings, message counts and dates, as
 * mutable fields.
 */
package com.obsalin.model

/**
 * Only updateDate and requestAddress may be null, and isCustomerBlock is an Int, not a Boolean.
 */
data class ServicemanReq(
    var id                : Int,
    var customerFirstName : String,
    var customerLastName  : String,
    var photoId           : String,
    var isCustomerBlock         : Int,
    var requestDescription      : String,
    var statusId                : Int,
    var messageCount            : Int,
    var servicemanRatingScore   : Int,
    var customerRatingScore     : Int,
    var customerId              : Int,
    var regDate                 : String,
    var unReadMessageCount       : Int,
    var updateDate                  : String?,
    var requestAddress              : String?
    )
