package com.obsalin.model.customer.demand.message

/**
 * RegDate and StatusId stay plain strings; nothing here parses or checks them.
 */
data class MessageX(
    val Id: String,
    val Message: String,
    val MessageOwner: Int,
    val MessageTypeId: String,
    val RegDate: String,
    val StatusId: String
)
