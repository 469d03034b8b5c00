package com.obsalin.model.servicemanModel.billboard.demandDetail

import com.obsalin.model.customer.demand.message.Photo

/**
 * Equality compares Photos element by element, since List equality is structural.
 */
data class DemandCard(
    val CityId: String,
    val CountyId: String,
    val Id: String,
    val MainCategoryId: String,
    val Note: String,
    val Photos: List<Photo>,
    val RegDate: String,
    val StatusId: String,
    val SubCategoryId: String
)
