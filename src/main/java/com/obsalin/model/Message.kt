/*
 * A single message with its owner, status, registration date and type.
 */
package com.obsalin.model

data class Message(
    var id: Int ,
    var messageOwner: Int,
    var message: String,
    var statusId: Int,
    var regDate: String,
    var requestMessageType: Int
)
