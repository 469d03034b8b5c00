package com.obsalin.model

/**
 * The generated equals, hashCode and toString cover all three fields, Password included.
 */
data class ServicemanLoginRequest(var AccessToken: String, var Password: String, var PhoneNumber: String)
