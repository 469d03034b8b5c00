package com.obsalin.model.customer.demand.detail

/**
 * Servicemans and Photos default to empty mutable lists; only Note may be null.
 */
data class DemandCardDetail(
    var Id: String,
    var StatusId: String,
    var CityId: String,
    var CountyId: String,
    var MainCategoryId: String,
    var SubCategoryId: String,
    var IsPublishedBillBoard: Boolean,
    var Note: String?,
    var InsuranceStatus: String,
    var Servicemans: MutableList<DemandDetailServiceman> = mutableListOf(),
    var Photos: MutableList<DemandDetailPhoto> = mutableListOf()
)
