package com.obsalin.model

/**
 * All ids are Strings, and each district holds both its county and city ids.
 */
data class District (
        var Id : String,
        var DistrictName : String,
        var CountyId : String,
        var CityId : String
)
