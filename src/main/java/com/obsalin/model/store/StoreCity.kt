/*
 * Holds a city code and name as nullable strings and round-trips them through a Parcel, written
 * and read in code-then-name order.
 */
package com.obsalin.model.store

import android.os.Parcel
import android.os.Parcelable

/**
 * city information for store
 */
data class StoreCity(
    var code: String? = "",
    var name: String? = ""
) : Parcelable {
    /**
     * Used by CREATOR; each readString may return null, which the nullable fields accept.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoreCity> {
        override fun createFromParcel(parcel: Parcel): StoreCity {
            return StoreCity(parcel)
        }

        override fun newArray(size: Int): Array<StoreCity?> {
            return arrayOfNulls(size)
        }
    }


}
