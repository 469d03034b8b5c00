/*
 * Wraps the returned ServicemandDemand entries in one demands list.
 */
package com.obsalin.model.servicemanModel.requestnew

data class ServicemanDemandResponse(
    val demands: List<ServicemandDemand>
)
