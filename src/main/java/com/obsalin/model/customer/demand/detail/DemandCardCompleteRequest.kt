package com.obsalin.model.customer.demand.detail

/**
 * All three ids are non-null Strings, and each takes part in equality.
 */
data class DemandCardCompleteRequest(
    var AccessToken: String,
    var DemandCardId: String,
    var ServicemanId: String
)
