package com.obsalin.model.servicemanModel.specialforme

/**
 * The serviceman's "special for me" items.
 */
data class SpecialForMeListResponse(
    var contents: List<Content>?
)
