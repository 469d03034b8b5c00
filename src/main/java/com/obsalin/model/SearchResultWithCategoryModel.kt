/*
 * Groups one service's serviceman results with selection and paging state; only isEndFetched is
 * nullable, and it defaults to false.
 */
package com.obsalin.model

data class SearchResultWithCategoryModel(
    var serviceId : Int,
    var serviceName : String,
    var servicemanArray : List<ServicemanSearchResultItem>,
    var isSelected : Boolean,
    var isEndFetched : Boolean? = false,
    var pageIndex : Int
)
