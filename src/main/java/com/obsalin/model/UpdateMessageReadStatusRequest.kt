/*
 * Pairs an access token with a list of integer message ids.
 */
package com.obsalin.model

data class UpdateMessageReadStatusRequest(
    var accessToken: String,
    var ids: List<Int>
)
