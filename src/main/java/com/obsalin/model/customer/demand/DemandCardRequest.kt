/*
 * Carries an access token, a list of status ids and paging values.
 */
package com.obsalin.model.customer.demand

data class DemandCardRequest(
    var accessToken: String,
    var statusId: List<String>,
    var pageIndex: Int,
    var pageSize: Int)
