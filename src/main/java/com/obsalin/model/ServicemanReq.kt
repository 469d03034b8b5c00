package com.obsalin.model

/**
 * Only UpdateDate and RequestAddress accept null; every other field is required, and both dates
 * stay plain strings.
 */
data class ServicemanReq(
    var Id                : Int,
    var CustomerFirstName : String,
    var CustomerLastName  : String,
    var PhotoId           : String,
    var IsCustomerBlock         : Int,
    var RequestDescription      : String,
    var StatusId                : Int,
    var MessageCount            : Int,
    var ServicemanRatingScore   : Int,
    var CustomerRatingScore     : Int,
    var CustomerId              : Int,
    var RegDate                 : String,
    var UnReadMessageCount       : Int,
    var UpdateDate                  : String?,
    var RequestAddress              : String?
    )
