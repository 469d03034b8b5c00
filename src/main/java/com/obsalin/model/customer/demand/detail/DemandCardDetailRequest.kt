/*
 * Carries an access token and one demand card id for a detail request.
 */
package com.obsalin.model.customer.demand.detail

data class DemandCardDetailRequest (
    var accessToken : String,
    var demandCardId : String
)
