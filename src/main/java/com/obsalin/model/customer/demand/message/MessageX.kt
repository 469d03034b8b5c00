/*
 * One message with its id, text, integer owner code, type and status ids, and regDate.
 */
package com.obsalin.model.customer.demand.message

data class MessageX(
    val id: String,
    val message: String,
    val messageOwner: Int,
    val messageTypeId: String,
    val regDate: String,
    val statusId: String
)
