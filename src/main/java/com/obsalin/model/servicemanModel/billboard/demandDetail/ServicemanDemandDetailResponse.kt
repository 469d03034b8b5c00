package com.obsalin.model.servicemanModel.billboard.demandDetail

/**
 * Both parts are non-null, so every detail response carries a customer and a card.
 */
data class ServicemanDemandDetailResponse(
    val Customer: Customer,
    val DemandCard: DemandCard
)
