package com.obsalin.model

/**
 * Districts may be null, and isSelected defaults to false when omitted.
 */
data class County(
    var Id: String,
    var CountyName: String,
    var CityId: String,

    var Districts: List<District>?,
    var isSelected: Boolean = false
)
