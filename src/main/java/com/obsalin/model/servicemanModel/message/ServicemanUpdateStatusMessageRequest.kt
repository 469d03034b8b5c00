/*
 * Lists message detail ids under one message id, with the access token.
 */
package com.obsalin.model.servicemanModel.message

data class ServicemanUpdateStatusMessageRequest(
    val accessToken: String,
    val messageId: String,
    val messageDetailIds: List<String>,
)
