package com.obsalin.model

/**
 * Holds two separate tokens, nextToken and refreshToken, alongside the message.
 */
data class OtpVerifyModel(
    var message:String,
    var nextToken:String,
    var refreshToken:String,
    var messageType:Int
)
