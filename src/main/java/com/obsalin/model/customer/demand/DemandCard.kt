/*
 * Data holder for one demand card with its location, category, status, billboard flag and activity
 * counts.
 */
package com.obsalin.model.customer.demand

data class DemandCard(
    var id: String?,
    var statusId: String?,
    var cityId: String,
    var countyId: String,
    var mainCategoryId: String,
    var subCategoryId: String,
    var isPublishBillBoard: Boolean,
    var updateDate: String?,
    var completedServiceman: CompletedServicemanModel?,
    var activityCount: ActivityCountModel,
)
