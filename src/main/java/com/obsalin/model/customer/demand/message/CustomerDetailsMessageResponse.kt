/*
 * Groups a demand card, serviceman, message list and two status values into one response with
 * read-only properties.
 */
package com.obsalin.model.customer.demand.message

data class CustomerDetailsMessageResponse(
    val demandCard: DemandCard,
    val messageId: String,
    val isShowPopup: Boolean,
    val allowMessage: Int,
    val messages: List<Message>,
    val serviceman: Serviceman
)
