/*
 * Pairs an access token with a phone number in one value.
 */
package com.obsalin.model

data class ForgottenPasswordRequest(
    var accessToken: String,
    var phoneNumber: String
)
