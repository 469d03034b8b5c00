package com.obsalin.model.Guest

/**
 * A guest session: status 2 means the token can be used.
 */
data class GetGuestResponse(
    var status: Int,
    var token: String
)
