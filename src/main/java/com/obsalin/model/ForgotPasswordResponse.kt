package com.obsalin.model

/**
 * Server reply to a password reset; MessageType stays a raw integer.
 */
data class ForgotPasswordResponse(
    var Message: String,
    var MessageType:Int
)
