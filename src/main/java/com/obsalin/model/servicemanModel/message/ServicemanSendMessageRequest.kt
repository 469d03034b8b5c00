/*
 * Describes a message to send, with its token, type id and text.
 */
package com.obsalin.model.servicemanModel.message

data class ServicemanSendMessageRequest(
    val accessToken: String,
    val isAcceptMessage: Boolean = false,
    val isBillBoardInformationMessage: Boolean = false,
    val demandCardId: String?,
    val messageId: String?,
    val messageTypeId: String,
    val message: String,
)
