/*
 * Groups an access token, service, city, county, note, photo list and serviceman list; only
 * isHaveBillBoard has a default, false.
 */
package com.obsalin.model.customer.demand

data class CreateDemandRequest(
        var accessToken: String,
        var serviceId :String,
        var cityId: String,
        var countyId: String,
        var note: String,
        var isHaveBillBoard: Boolean = false,
        var photos : List<String>,
        var servicemans: List<String>)
