package com.obsalin.model

/**
 * Asks for the districts of one county.
 */
data class ApplicationDistrictsRequest(
    var accessToken: String,
    var countyId: String
)
