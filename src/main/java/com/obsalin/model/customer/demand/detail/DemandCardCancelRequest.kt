/*
 * Carries the token, card id, chosen reason ids and a free-text comment, all read-only.
 */
package com.obsalin.model.customer.demand.detail

data class DemandCardCancelRequest(
    val accessToken:String,
    val demandCardId:String,
    val actionReasonChoiceIds: List<String>,
    val otherReasonComment:String
)
