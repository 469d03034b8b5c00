/*
 * Carries an access token plus one message's id, type id and text.
 */
package com.obsalin.model.customer.demand.message

data class CustomerSendMessageRequest(
    var accessToken: String,
    var messageId: String,
    var messageTypeId: String,
    var message: String
)
