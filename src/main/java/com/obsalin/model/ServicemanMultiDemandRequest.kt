/*
 * Pairs one message and address with a list of serviceman ids; county defaults to null and the
 * billboard flag to false.
 */
package com.obsalin.model

data class ServicemanMultiDemandRequest(
    var accessToken : String,
    var servicemanIds: List<String>,
    var address: String,
    var message: String,
    var requestServiceId: Int ,
    var requestCountyId: Int? = null,
    var isPublishBillBoard: Boolean = false
)
