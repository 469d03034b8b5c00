/*
 * Groups the token, demand card id, chosen reason ids and other-reason comment.
 */
package com.obsalin.model.servicemanModel.message

data class ServicemanRejectDemandRequest(
    val accessToken: String,
    val demandCardId: String,
    val actionReasonChoiceIds: List<String>,
    val otherReasonComment: String,
)
