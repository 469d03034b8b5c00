/*
 * Carries search criteria with paging values as strings; countyId, searchKeyword and
 * mainCategoryIds may be null, and the other fields are required.
 */
package com.obsalin.model

data class SearchServicemanMainCategoryRequest (
    var accessToken: String,
    var countyId: String?,
    var pageIndex: String,
    var pageSize: String,
    var searchKeyword: String?,
    var mainCategoryIds: List<String>?,
    var sortParameter: String
)
