/*
 * Pairs an access token with an id, both held as strings.
 */
package com.obsalin.model

data class CustomerReqDetailRequest  (
    var accessToken:String,
    var id:String
        )
