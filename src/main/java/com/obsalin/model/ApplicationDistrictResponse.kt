package com.obsalin.model

/**
 * The districts of the requested county.
 */
data class ApplicationDistrictResponse(
    var districts: List<District>
)
