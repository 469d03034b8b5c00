package com.obsalin.model.customer.demand

/**
 * All fields are non-nullable, so constructing this needs a value for each one.
 */
data class CreateDemandResponse(
        var DemandCardId: String,
        var DemandCardInsuranceAvaibility: Boolean,
        var Message: String,
        var MessageType: Int)
