package com.obsalin.model.customer.demand

/**
 * IsHaveBillBoard defaults to false, but Photos and Servicemans follow it, so skipping it requires
 * named arguments.
 */
data class CreateDemandRequest(
        var AccessToken: String,
        var ServiceId :String,
        var CityId: String,
        var CountyId: String,
        var Note: String,
        var IsHaveBillBoard: Boolean = false,
        var Photos : List<String>,
        var Servicemans: List<String>)
