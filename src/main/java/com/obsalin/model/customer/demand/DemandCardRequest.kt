package com.obsalin.model.customer.demand

/**
 * StatusId holds a list, so one request may carry several status ids.
 */
data class DemandCardRequest(
    var AccessToken: String,
    var StatusId: List<String>,
    var PageIndex: Int,
    var PageSize: Int)
