package com.obsalin.model.servicemanModel.message

/**
 * MessageDetailIds is a list, so one request can carry several detail ids.
 */
data class ServicemanUpdateStatusMessageRequest(
    val AccessToken: String,
    val MessageId: String,
    val MessageDetailIds: List<String>,
)
