package com.obsalin.model

import com.google.gson.annotations.SerializedName

/**
 * Holds two separate tokens, nextToken and refreshToken, alongside the message. Its wire keys are
 * camelCase, unlike the PascalCase of the other models.
 */
data class OtpVerifyModel(
    @SerializedName("message") var message:String,
    @SerializedName("nextToken") var nextToken:String,
    @SerializedName("refreshToken") var refreshToken:String,
    @SerializedName("messageType") var messageType:Int
)
