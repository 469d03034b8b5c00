/*
 * Holds a demand card's id-based location, category and status fields, with its note and attached
 * photos.
 */
package com.obsalin.model.servicemanModel.message

import com.obsalin.model.customer.demand.message.Photo

data class DemandCard(
    val cityId: String,
    val countyId: String,
    val demandCardServicemanStatusId: String,
    val id: String,
    val mainCategoryId: String,
    val note: String,
    val photos: List<Photo>,
    val statusId: String,
    val subCategoryId: String
)
