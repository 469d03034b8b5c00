package com.obsalin.model

/**
 * Id is a String here, unlike CustomerReqDetail.Id, so callers convert it first.
 */
data class CustomerReqDetailRequest  (
    var AccessToken:String,
    var Id:String
        )
