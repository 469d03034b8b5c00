/*
 * Groups an access token, password and phone number, all required non-null strings.
 */
package com.obsalin.model

data class ServicemanLoginRequest(var accessToken: String, var password: String, var phoneNumber: String)
