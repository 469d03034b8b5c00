package com.obsalin.model

import com.google.gson.annotations.SerializedName

/**
 * All four fields are required and mutable; message and messageType keep camelCase wire keys.
 */
data class RefreshToken(
    var nextToken : String,
    var refreshToken : String,
    @SerializedName("message") var message : String,
    @SerializedName("messageType") var messageType : Int
)
