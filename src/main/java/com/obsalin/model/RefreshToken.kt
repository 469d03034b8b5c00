package com.obsalin.model

/**
 * All four fields are required and mutable; one property shares the class name.
 */
data class RefreshToken(
    var NextToken : String,
    var RefreshToken : String,
    var message : String,
    var messageType : Int
)
