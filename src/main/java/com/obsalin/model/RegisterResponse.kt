/*
 * Holds one required, mutable member id string and nothing else.
 */
package com.obsalin.model

data class RegisterResponse(
    var memberId : String
)
