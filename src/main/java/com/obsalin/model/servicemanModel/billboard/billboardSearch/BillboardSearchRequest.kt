package com.obsalin.model.servicemanModel.billboard.billboardSearch

/**
 * Carries paging through PageIndex and PageSize, plus an integer SortParameter.
 */
data class BillboardSearchRequest(
   var AccessToken:String,
   var MainCategoryId:String,
   var SortParameter:Int,
   var PageIndex:Int,
   var PageSize:Int
)
