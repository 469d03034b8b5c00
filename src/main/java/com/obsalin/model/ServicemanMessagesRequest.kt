/*
 * Carries an access token, an id, and the page index and page size as strings.
 */
package com.obsalin.model

data class ServicemanMessagesRequest(
    var accessToken: String,
    var id : Int,
    var pageIndex : String,
    var pageSize : String
)
