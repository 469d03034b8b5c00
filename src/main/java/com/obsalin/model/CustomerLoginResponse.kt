/*
 * Groups login result fields (names, contact details, tokens, status and identifiers) as one data
 * class whose values are each a non-null mutable String.
 */
package com.obsalin.model

data class CustomerLoginResponse(
    var firstName: String,
    var lastName: String,
    var email: String,
    var phoneNumber: String,
    var messageTypeId: String,
    var token: String,
    var refreshToken: String,
    var nextToken: String,
    var message: String,
    var userId: String,
    var status: String,
    var guid: String
)
