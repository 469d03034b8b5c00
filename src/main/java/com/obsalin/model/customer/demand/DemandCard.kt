package com.obsalin.model.customer.demand

/**
 * Only Id, StatusId, UpdateDate and CompletedServiceman may be null; ActivityCount never is.
 */
data class DemandCard(
    var Id: String?,
    var StatusId: String?,
    var CityId: String,
    var CountyId: String,
    var MainCategoryId: String,
    var SubCategoryId: String,
    var IsPublishBillBoard: Boolean,
    var UpdateDate: String?,
    var CompletedServiceman: CompletedServicemanModel?,
    var ActivityCount: ActivityCountModel,
)
