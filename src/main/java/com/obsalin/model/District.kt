/*
 * Holds a district name with its own, county and city ids, all strings.
 */
package com.obsalin.model

data class District (
        var id : String,
        var districtName : String,
        var countyId : String,
        var cityId : String
)
