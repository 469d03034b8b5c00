/*
 * Pairs an access token with the id of the demand card being queried.
 */
package com.obsalin.model.customer.demand.detail

data class DemandCardActiveServicemanRequest(
    var accessToken: String,
    var demandCardId: String
)
