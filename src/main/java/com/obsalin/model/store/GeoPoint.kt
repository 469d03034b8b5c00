/*
 * Holds a latitude and longitude as nullable strings and flattens them into an Android Parcel,
 * which CREATOR turns back into a GeoPoint.
 */
package com.obsalin.model.store

import android.os.Parcel
import android.os.Parcelable

/**
 * a geo point information for store
 */
data class GeoPoint(
    var latitude: String? = "",
    var longitude: String? = ""
): Parcelable {
    /**
     * Reads latitude then longitude, the same order writeToParcel writes them; swapping either
     * side would swap the coordinates.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(latitude)
        parcel.writeString(longitude)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GeoPoint> {
        override fun createFromParcel(parcel: Parcel): GeoPoint {
            return GeoPoint(parcel)
        }

        override fun newArray(size: Int): Array<GeoPoint?> {
            return arrayOfNulls(size)
        }
    }
}
