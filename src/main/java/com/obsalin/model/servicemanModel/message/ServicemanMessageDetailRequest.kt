/*
 * Requests paged message details with an access token; both id fields may be null.
 */
package com.obsalin.model.servicemanModel.message

data class ServicemanMessageDetailRequest(
    val accessToken: String,
    val isOnlyMessages: Boolean,
    val messageId: String?,
    val demandCardId: String?,
    val pageIndex: Int,
    val pageSize: Int
)
