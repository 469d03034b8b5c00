/*
 * Wraps a list of CustomerMessage entries in a single response value.
 */
package com.obsalin.model.customer.demand.message

data class CustomerMessageResponse(
    var messages: List<CustomerMessage>
)
