package com.obsalin.model.servicemanModel.requestnew

/**
 * Status filter plus paging. PageSize and PageIndex go out unchecked, even zero or negative.
 */
data class ServicemanDemandRequest(
    var AccessToken: String,
    var StatusId: List<String>,
    var PageSize: Int,
    var PageIndex: Int,
)
