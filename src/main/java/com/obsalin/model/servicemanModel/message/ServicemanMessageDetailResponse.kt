/*
 * Bundles one serviceman message thread: customer, demand card, its message id, flags and the
 * Message list from the customer demand package.
 */
package com.obsalin.model.servicemanModel.message

import com.obsalin.model.customer.demand.message.Message

data class ServicemanMessageDetailResponse(
    val customer: Customer,
    val demandCard: DemandCard,
    val messageId: String,
    val allowMessage: Int,
    val isUsingSendCompleteRequest: Boolean,
    val messages: List<Message>,
)
