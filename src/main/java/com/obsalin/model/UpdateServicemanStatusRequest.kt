package com.obsalin.model

/**
 * Sets a serviceman's status for the customer (e.g. blocked, with the reasons): the body of
 * UpdateRequestRequest, with the serviceman's id as ServicemanId.
 */
data class UpdateServicemanStatusRequest(
    var accessToken: String,
    var servicemanId: String,
    var statusId: String,
    var actionReasonChoiceIds: List<String>,
    var otherReasonComment: String
)
