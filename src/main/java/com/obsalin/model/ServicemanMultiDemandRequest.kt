package com.obsalin.model

/**
 * Only the first five arguments are required. The county id defaults to null and billboard
 * publishing to false.
 */
data class ServicemanMultiDemandRequest(
    var AccessToken : String,
    var ServicemanIds: List<String>,
    var Address: String,
    var Message: String,
    var RequestServiceId: Int ,
    var RequestCountyId: Int? = null,
    var IsPublishBillBoard: Boolean = false
)
