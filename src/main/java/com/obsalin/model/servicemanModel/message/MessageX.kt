/*
 * Holds one message's text, integer owner code, type, status and registration date string.
 */
package com.obsalin.model.servicemanModel.message

data class MessageX(
    val id: String,
    val message: String,
    val messageOwner: Int,
    val messageTypeId: String,
    val regDate: String,
    val statusId: String
)
