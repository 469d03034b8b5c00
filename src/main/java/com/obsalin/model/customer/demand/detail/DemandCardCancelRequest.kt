package com.obsalin.model.customer.demand.detail

/**
 * All fields are val, so use copy() to change a reason or comment.
 */
data class DemandCardCancelRequest(
    val AccessToken:String,
    val DemandCardId:String,
    val ActionReasonChoiceIds: List<String>,
    val OtherReasonComment:String
)
