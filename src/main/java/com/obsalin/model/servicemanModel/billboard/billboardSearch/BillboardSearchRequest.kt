/*
 * Request parameters for one page of a billboard search within a main category.
 */
package com.obsalin.model.servicemanModel.billboard.billboardSearch

data class BillboardSearchRequest(
   var accessToken:String,
   var mainCategoryId:String,
   var sortParameter:Int,
   var pageIndex:Int,
   var pageSize:Int
)
