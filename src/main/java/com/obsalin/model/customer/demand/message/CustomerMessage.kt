package com.obsalin.model.customer.demand.message

/**
 * Equality and hashCode compare all twelve fields, including UnReadMessageCount and UpdateDate.
 */
data class CustomerMessage(
    var Id: String,
    var FirstName: String,
    var LastName: String,
    var PhotoId: String,
    var DemandCardId: String,
    var MainServiceId: String,
    var ServiceId: String,
    var DemandCardServicemanStatusId: String,
    var IsBlocked: Boolean,
    var LastMessage: String,
    var UpdateDate: String,
    var UnReadMessageCount: Int
)
