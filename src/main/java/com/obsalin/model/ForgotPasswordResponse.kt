/*
 * Carries a message text with an integer messageType value.
 */
package com.obsalin.model

data class ForgotPasswordResponse(
    var message: String,
    var messageType:Int
)
