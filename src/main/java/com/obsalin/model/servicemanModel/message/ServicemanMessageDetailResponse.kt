package com.obsalin.model.servicemanModel.message

import com.obsalin.model.customer.demand.message.Message

/**
 * Messages reuses the customer-side Message type, so changing that class changes this response
 * too.
 */
data class ServicemanMessageDetailResponse(
    val Customer: Customer,
    val DemandCard: DemandCard,
    val MessageId: String,
    val AllowMessage: Int,
    val IsUsingSendCompleteRequest: Boolean,
    val Messages: List<Message>,
)
