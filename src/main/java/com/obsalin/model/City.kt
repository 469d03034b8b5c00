package com.obsalin.model

/**
 * A city with its counties, as the cities endpoint sends it and the preferences keep it. Id "-1"
 * is the "no city chosen" placeholder of the pickers.
 */
data class City(
    var id: String,
    var cityName: String,
    var counties: List<County>?
)
