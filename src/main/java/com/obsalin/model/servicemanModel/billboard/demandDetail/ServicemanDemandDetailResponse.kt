/*
 * Pairs a customer with a demand card in one immutable response.
 */
package com.obsalin.model.servicemanModel.billboard.demandDetail

data class ServicemanDemandDetailResponse(
    val customer: Customer,
    val demandCard: DemandCard
)
