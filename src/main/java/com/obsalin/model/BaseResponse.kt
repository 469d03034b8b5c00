package com.obsalin.model

/**
 * The reply of most endpoints: messageType 1 on success, 0 on a failure whose message is shown,
 * 2 where a caller gives it its own meaning. Only the two sign-ups also send token, the new
 * session's access token.
 */
data class BaseResponse(
    var messageType: Int,
    var message: String,
    var token: String
)
