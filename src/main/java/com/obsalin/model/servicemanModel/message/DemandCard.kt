package com.obsalin.model.servicemanModel.message

import com.obsalin.model.customer.demand.message.Photo

/**
 * Photos reuses the customer-side Photo type; every id here, including status ids, is a string.
 */
data class DemandCard(
    val CityId: String,
    val CountyId: String,
    val DemandCardServicemanStatusId: String,
    val Id: String,
    val MainCategoryId: String,
    val Note: String,
    val Photos: List<Photo>,
    val StatusId: String,
    val SubCategoryId: String
)
