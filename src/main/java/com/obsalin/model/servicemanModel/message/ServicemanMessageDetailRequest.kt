package com.obsalin.model.servicemanModel.message

/**
 * MessageId and DemandCardId are nullable and may be left unset; paging values are always
 * required.
 */
data class ServicemanMessageDetailRequest(
    val AccessToken: String,
    val IsOnlyMessages: Boolean,
    val MessageId: String?,
    val DemandCardId: String?,
    val PageIndex: Int,
    val PageSize: Int
)
