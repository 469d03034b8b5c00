package com.obsalin.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A chosen city and county, by name and id; countyId "-1" means no county. Kept on the device
 * only: compared by value with the stored one.
 */
@Parcelize
data class UserLocation(
    var cityName: String,
    var cityId: String,
    var countyName: String,
    var countyId: String
) : Parcelable
