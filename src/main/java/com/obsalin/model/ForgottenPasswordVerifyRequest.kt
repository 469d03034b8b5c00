/*
 * Adds an otp string to the access token and phone number.
 */
package com.obsalin.model

data class ForgottenPasswordVerifyRequest(
    var accessToken: String,
    var phoneNumber: String,
    var otp: String
)
