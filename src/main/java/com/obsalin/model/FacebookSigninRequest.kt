package com.obsalin.model

/**
 * Sign-in request carrying Facebook credentials; all three values are non-null strings.
 */
data class FacebookSigninRequest(
    var AccessToken: String,
    var FacebookCode: String,
    var FacebookToken: String,
)
