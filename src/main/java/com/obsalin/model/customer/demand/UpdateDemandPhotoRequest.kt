/*
 * Carries a photo string; isLogin defaults to true and demandCardId to null.
 */
package com.obsalin.model.customer.demand

data class UpdateDemandPhotoRequest(
    var accessToken: String,
    var photo : String,
    var isLogin: Boolean? = true,
    var demandCardId: String? = null,
    )
