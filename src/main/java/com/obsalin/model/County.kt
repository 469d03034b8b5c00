/*
 * County record tied to a city by cityId; districts may be null and isSelected defaults to false.
 */
package com.obsalin.model

data class County(
    var id: String,
    var countyName: String,
    var cityId: String,

    var districts: List<District>?,
    var isSelected: Boolean = false
)
