package com.obsalin.model.servicemanModel.message

/**
 * RegDate stays unparsed text; MessageOwner is an Int code, not a string id.
 */
data class MessageX(
    val Id: String,
    val Message: String,
    val MessageOwner: Int,
    val MessageTypeId: String,
    val RegDate: String,
    val StatusId: String
)
