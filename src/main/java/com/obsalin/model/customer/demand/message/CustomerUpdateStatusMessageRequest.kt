package com.obsalin.model.customer.demand.message

/**
 * MessageDetailIds is a read-only view; a MutableList passed in can still change.
 */
data class CustomerUpdateStatusMessageRequest(
    var AccessToken: String,
    var MessageId: String,
    var MessageDetailIds: List<String>
)
