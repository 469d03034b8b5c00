package com.obsalin.model

/**
 * Replaces the sub-services a serviceman offers with the given service ids.
 */
data class UpdateServicesRequest(
    var accessToken: String,
    var services: List<String>
)
