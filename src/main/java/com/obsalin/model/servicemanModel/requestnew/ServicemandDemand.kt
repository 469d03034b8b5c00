/*
 * Holds one demand card entry with customer name, location, category, status ids and an unread
 * count.
 */
package com.obsalin.model.servicemanModel.requestnew

data class ServicemandDemand(
    val cityId: String,
    val countyId: String,
    val customerId: String,
    val demandCardId: String,
    val demandCardServicemanStatusId: String,
    val firstName: String,
    val lastName: String,
    val mainCategoryId: String,
    val photoId: String,
    val statusId: String,
    val subCategoryId: String,
    val unReadMessageCount: Int,
    val updateDate: String
)
