package com.obsalin.model

/**
 * Data class toString() prints every property, including Password.
 */
data class CustomerLoginRequest (var PhoneNumber:String, var Password:String, var AccessToken:String)
