package com.obsalin.model.customer.demand.detail

/**
 * Removes a single photo by PhotoId, sending IsLogin with the token.
 */
data class DemandCardPhotoRemoveRequest(
    var AccessToken: String,
    var PhotoId: String,
    var IsLogin: Boolean
)
