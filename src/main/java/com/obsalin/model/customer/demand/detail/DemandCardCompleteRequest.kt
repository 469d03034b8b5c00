/*
 * Carries the token, demand card id and serviceman id, all as mutable strings.
 */
package com.obsalin.model.customer.demand.detail

data class DemandCardCompleteRequest(
    var accessToken: String,
    var demandCardId: String,
    var servicemanId: String
)
