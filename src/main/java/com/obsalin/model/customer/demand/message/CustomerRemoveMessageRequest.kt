/*
 * Carries an access token and the list of message ids to remove.
 */
package com.obsalin.model.customer.demand.message

data class CustomerRemoveMessageRequest(
    var accessToken: String,
    var messageIds: List<String>
)
