package com.obsalin.model

/**
 * Starts a password reset for the given phone number.
 */
data class ForgottenPasswordRequest(
    var AccessToken: String,
    var PhoneNumber: String
)
