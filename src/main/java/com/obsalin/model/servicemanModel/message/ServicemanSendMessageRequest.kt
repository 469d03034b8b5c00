package com.obsalin.model.servicemanModel.message

/**
 * Flags default to false; omitting them requires named arguments for later parameters.
 */
data class ServicemanSendMessageRequest(
    val AccessToken: String,
    val IsAcceptMessage: Boolean = false,
    val IsBillBoardInformationMessage: Boolean = false,
    val DemandCardId: String?,
    val MessageId: String?,
    val MessageTypeId: String,
    val Message: String,
)
