/*
 * Groups an access token with a Facebook code and token.
 */
package com.obsalin.model

data class FacebookSigninRequest(
    var accessToken: String,
    var facebookCode: String,
    var facebookToken: String,
)
