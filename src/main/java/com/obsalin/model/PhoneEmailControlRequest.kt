package com.obsalin.model

/**
 * Asks whether a phone number (and e-mail, "" in the first registration step) can register.
 */
data class PhoneEmailControlRequest(
    var accessToken: String,
    var phoneNumber: String,
    var email: String
)
