package com.obsalin.model.servicemanModel.specialforme

/**
 * Asks for the serviceman's "special for me" items.
 */
data class SpecialForMeRequest(
    var accessToken: String
)
