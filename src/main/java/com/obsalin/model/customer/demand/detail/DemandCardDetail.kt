/*
 * Holds one demand card's full detail in mutable fields; the serviceman and photo lists start
 * empty when the caller omits them.
 */
package com.obsalin.model.customer.demand.detail

data class DemandCardDetail(
    var id: String,
    var statusId: String,
    var cityId: String,
    var countyId: String,
    var mainCategoryId: String,
    var subCategoryId: String,
    var isPublishedBillBoard: Boolean,
    var note: String?,
    var insuranceStatus: String,
    var servicemans: MutableList<DemandDetailServiceman> = mutableListOf(),
    var photos: MutableList<DemandDetailPhoto> = mutableListOf()
)
