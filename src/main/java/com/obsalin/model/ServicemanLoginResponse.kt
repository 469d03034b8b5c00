/*
 * Carries a serviceman login result: three tokens, name, phone, email, guid, and a status with its
 * message.
 */
package com.obsalin.model

data class ServicemanLoginResponse(
    var token: String,
    var refreshToken: String,
    var nextToken: String,
    var firstName: String,
    var lastName: String,
    var phoneNumber: String,
    var status: String,
    var message: String,
    var messageTypeId: String,
    var email: String,
    var guid: String

)
