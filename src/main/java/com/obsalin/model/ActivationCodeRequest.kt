package com.obsalin.model

/**
 * Sends (phone and code null) or verifies an SMS activation code; the user is known by the token.
 */
data class ActivationCodeRequest(
    var accessToken: String,
    var phoneNumber: String?,
    var activationCode: String?
)
