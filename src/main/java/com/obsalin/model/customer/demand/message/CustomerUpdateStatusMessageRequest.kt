/*
 * Carries an access token, one message id and a list of detail ids.
 */
package com.obsalin.model.customer.demand.message

data class CustomerUpdateStatusMessageRequest(
    var accessToken: String,
    var messageId: String,
    var messageDetailIds: List<String>
)
