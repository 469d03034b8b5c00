package com.obsalin.model.customer.demand.message

/**
 * Declaration order sets component1 to component4; reordering breaks destructuring callers.
 */
data class CustomerSendMessageRequest(
    var AccessToken: String,
    var MessageId: String,
    var MessageTypeId: String,
    var Message: String
)
