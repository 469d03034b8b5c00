package com.obsalin.model

/**
 * PageIndex and PageSize are strings, so numbers must be converted; county, keyword and category
 * ids may be null.
 */
data class SearchServicemanMainCategoryRequest (
    var AccessToken: String,
    var CountyId: String?,
    var PageIndex: String,
    var PageSize: String,
    var SearchKeyword: String?,
    var MainCategoryIds: List<String>?,
    var SortParameter: String
)
