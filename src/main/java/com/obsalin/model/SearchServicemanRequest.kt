package com.obsalin.model

/**
 * Serviceman search by sub-service ids (serviceIds), county and keyword; paging values go as
 * strings. Same shape as SearchServicemanMainCategoryRequest, which searches by main category.
 */
data class SearchServicemanRequest(
    var accessToken: String,
    var countyId: String?,
    var pageIndex: String,
    var pageSize: String,
    var searchKeyword: String?,
    var serviceIds: List<String>?,
    var sortParameter: String
)
