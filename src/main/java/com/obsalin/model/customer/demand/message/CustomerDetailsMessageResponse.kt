package com.obsalin.model.customer.demand.message

/**
 * All fields are non-null; Messages can still be an empty list.
 */
data class CustomerDetailsMessageResponse(
    val DemandCard: DemandCard,
    val MessageId: String,
    val IsShowPopup: Boolean,
    val AllowMessage: Int,
    val Messages: List<Message>,
    val Serviceman: Serviceman
)
