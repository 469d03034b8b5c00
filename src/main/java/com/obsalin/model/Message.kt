package com.obsalin.model

/**
 * Message is not Parcelable, so it cannot be put into a Bundle directly.
 */
data class Message(
    var Id: Int ,
    var MessageOwner: Int,
    var Message: String,
    var StatusId: Int,
    var RegDate: String,
    var RequestMessageType: Int
)
