package com.obsalin.model

/**
 * Every field is a non-null, mutable String, even Status and MessageTypeId.
 */
data class ServicemanLoginResponse(
    var Token: String,
    var RefreshToken: String,
    var NextToken: String,
    var FirstName: String,
    var LastName: String,
    var PhoneNumber: String,
    var Status: String,
    var Message: String,
    var MessageTypeId: String,
    var Email: String,
    var Guid: String

)
