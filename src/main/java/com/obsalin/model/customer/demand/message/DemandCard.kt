/*
 * Read-only holder of city, county, category and status ids, a note, Photo entries and an integer
 * insurance status.
 */
package com.obsalin.model.customer.demand.message

data class DemandCard(
    val cityId: String,
    val countyId: String,
    val id: String,
    val mainCategoryId: String,
    val note: String,
    val photos: List<Photo>,
    val statusId: String,
    val subCategoryId: String,
    val insuranceStatus: Int
)
