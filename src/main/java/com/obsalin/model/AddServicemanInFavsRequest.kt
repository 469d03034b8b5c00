package com.obsalin.model

/**
 * Adds one serviceman to the customer's favourites.
 */
data class AddServicemanInFavsRequest(
    var accessToken: String?,
    var servicemanId: String
)
