/*
 * Pairs an access token and user GUID with photo data held as a string.
 */
package com.obsalin.model

data class UpdatePhotoRequest(
    var accessToken: String,
    var userGuid: String,
    var photo: String
)
