package com.obsalin.model.customer.demand

/**
 * Built with only AccessToken and Photo, it sends IsLogin true and no DemandCardId.
 */
data class UpdateDemandPhotoRequest(
    var AccessToken: String,
    var Photo : String,
    var IsLogin: Boolean? = true,
    var DemandCardId: String? = null,
    )
