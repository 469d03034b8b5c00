/*
 * Pairs an access token with a userGuid; both are required, mutable strings.
 */
package com.obsalin.model

data class RemoveProfilePhotoRequest(
    var accessToken : String,
    var userGuid : String
)
