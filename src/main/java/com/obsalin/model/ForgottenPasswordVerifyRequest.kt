package com.obsalin.model

/**
 * Sends the one-time code for the phone number given earlier.
 */
data class ForgottenPasswordVerifyRequest(
    var AccessToken: String,
    var PhoneNumber: String,
    var Otp: String
)
