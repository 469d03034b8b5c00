package com.obsalin.model

/**
 * PageIndex and PageSize are Strings, unlike Id. No field has a default.
 */
data class ServicemanMessagesRequest(
    var AccessToken: String,
    var Id : Int,
    var PageIndex : String,
    var PageSize : String
)
