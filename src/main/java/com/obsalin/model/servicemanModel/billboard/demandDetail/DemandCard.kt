/*
 * Holds one demand card: location and category ids, a note, attached photos, registration date and
 * status id.
 */
package com.obsalin.model.servicemanModel.billboard.demandDetail

import com.obsalin.model.customer.demand.message.Photo

data class DemandCard(
    val cityId: String,
    val countyId: String,
    val id: String,
    val mainCategoryId: String,
    val note: String,
    val photos: List<Photo>,
    val regDate: String,
    val statusId: String,
    val subCategoryId: String
)
