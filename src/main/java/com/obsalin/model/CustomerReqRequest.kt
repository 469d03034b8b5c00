package com.obsalin.model

/**
 * Paging values are carried as strings, so callers format the numbers themselves.
 */
data class CustomerReqRequest (
    var AccessToken:String,
    var PageSize:String,
    var PageIndex:String
        )
