/*
 * Bundles the phone number, password and access token for login.
 */
package com.obsalin.model

data class CustomerLoginRequest (var phoneNumber:String, var password:String, var accessToken:String)
