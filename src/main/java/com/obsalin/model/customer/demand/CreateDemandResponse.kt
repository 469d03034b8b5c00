/*
 * Pairs a demand card id and insurance availability flag with a message and its integer type.
 */
package com.obsalin.model.customer.demand

data class CreateDemandResponse(
        var demandCardId: String,
        var demandCardInsuranceAvaibility: Boolean,
        var message: String,
        var messageType: Int)
