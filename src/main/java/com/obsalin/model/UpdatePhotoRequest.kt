package com.obsalin.model

/**
 * Photo is a plain String; this class enforces no format or size.
 */
data class UpdatePhotoRequest(
    var AccessToken: String,
    var UserGuid: String,
    var Photo: String
)
