package com.obsalin.model

/**
 * Every field is a non-null String, including ids, status and message type.
 */
data class CustomerLoginResponse(
    var FirstName: String,
    var LastName: String,
    var Email: String,
    var PhoneNumber: String,
    var MessageTypeId: String,
    var Token: String,
    var RefreshToken: String,
    var NextToken: String,
    var Message: String,
    var UserId: String,
    var Status: String,
    var Guid: String
)
