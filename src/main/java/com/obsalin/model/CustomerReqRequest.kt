/*
 * Holds an access token plus page size and page index, all strings.
 */
package com.obsalin.model

data class CustomerReqRequest (
    var accessToken:String,
    var pageSize:String,
    var pageIndex:String
        )
