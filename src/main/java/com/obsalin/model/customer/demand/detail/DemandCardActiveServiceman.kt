package com.obsalin.model.customer.demand.detail

/**
 * Every field, UpdateDate included, is a non-null String, and equality compares all six.
 */
data class DemandCardActiveServiceman(
    var ServicemanId:String,
    var FirstName:String,
    var LastName:String,
    var PhotoId:String,
    var LastMessage:String,
    var UpdateDate:String
)
