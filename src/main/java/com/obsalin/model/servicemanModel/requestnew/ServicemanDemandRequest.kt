/*
 * Holds an access token, status id filters and page size and index.
 */
package com.obsalin.model.servicemanModel.requestnew

data class ServicemanDemandRequest(
    var accessToken: String,
    var statusId: List<String>,
    var pageSize: Int,
    var pageIndex: Int,
)
