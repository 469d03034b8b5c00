package com.obsalin.model

/**
 * One request covers many message ids at once, and StatusId may be null.
 */
data class ServicemanUpdateMessageReadStatusRequest(
        var AccessToken: String,
        var MessageIds: List<Int>,
        var StatusId: Int?
)
