/*
 * Names one photo to remove, with an access token and a login flag.
 */
package com.obsalin.model.customer.demand.detail

data class DemandCardPhotoRemoveRequest(
    var accessToken: String,
    var photoId: String,
    var isLogin: Boolean
)
