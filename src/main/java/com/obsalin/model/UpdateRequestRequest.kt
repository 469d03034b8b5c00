package com.obsalin.model

/**
 * Ids here are Strings, unlike the Int Ids in UpdateMessageReadStatusRequest.
 */
data class UpdateRequestRequest(
    var AccessToken: String,
    var Id: String,
    var StatusId: String,
    var ActionReasonChoiceIds: List<String>,
    var OtherReasonComment: String
)
