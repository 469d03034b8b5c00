package com.obsalin.model.servicemanModel.specialforme

/**
 * The serviceman's card points, as text.
 */
data class ServicemanPoint(
    var servicemanPoint: String?
)
