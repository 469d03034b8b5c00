package com.obsalin.model.customer.demand.message

/**
 * Equality covers every field, including the Photos list and InsuranceStatus.
 */
data class DemandCard(
    val CityId: String,
    val CountyId: String,
    val Id: String,
    val MainCategoryId: String,
    val Note: String,
    val Photos: List<Photo>,
    val StatusId: String,
    val SubCategoryId: String,
    val InsuranceStatus: Int
)
