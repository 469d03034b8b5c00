package com.obsalin.model

/**
 * Sets a new password for the phone number, proven by the one-time code sent to it.
 */
data class ChangePassword(
    var accessToken: String,
    var phoneNumber: String,
    var password: String,
    var otp: String
)
