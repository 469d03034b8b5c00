/*
 * Bundles an access token, paging values and three nullable identifiers into one mutable request
 * value.
 */
package com.obsalin.model.customer.demand.message

data class CustomerDetailMessageRequest(
    var accessToken: String,
    var isOnlyMessages: Boolean,
    var messageId: String?,
    var demandCardId: String?,
    var servicemanId: String?,
    var pageIndex: Int,
    var pageSize: Int
)
