package com.obsalin.model.customer.demand.message

/**
 * Only MessageId, DemandCardId and ServicemanId may be null; every other field is required.
 */
data class CustomerDetailMessageRequest(
    var AccessToken: String,
    var IsOnlyMessages: Boolean,
    var MessageId: String?,
    var DemandCardId: String?,
    var ServicemanId: String?,
    var PageIndex: Int,
    var PageSize: Int
)
