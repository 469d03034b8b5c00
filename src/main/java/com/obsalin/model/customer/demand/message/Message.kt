/*
 * Groups a list of MessageX entries under a single date string.
 */
package com.obsalin.model.customer.demand.message

data class Message(
    val date: String,
    val messages: List<MessageX>
)
