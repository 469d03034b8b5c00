/*
 * Carries an access token plus page index and page size for a paged request.
 */
package com.obsalin.model.customer.demand.message

data class CustomerMessageRequest(
    var accessToken: String,
    var pageIndex: Int,
    var pageSize: Int
)
