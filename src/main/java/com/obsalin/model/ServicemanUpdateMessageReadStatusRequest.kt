/*
 * Pairs an access token with message ids and a nullable status id.
 */
package com.obsalin.model

data class ServicemanUpdateMessageReadStatusRequest(
        var accessToken: String,
        var messageIds: List<Int>,
        var statusId: Int?
)
