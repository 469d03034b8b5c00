/*
 * Makes a single nullable string Parcelable so it can travel in an Intent or Bundle; the Parcel
 * constructor must read fields in the order writeToParcel writes them.
 */
package com.obsalin.model.store

import android.os.Parcel
import android.os.Parcelable

data class StoreWorkingHours(
    var code: String? = ""
): Parcelable {
    /**
     * Reads the one string back, so a null that was written arrives as null rather than the empty
     * default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoreWorkingHours> {
        override fun createFromParcel(parcel: Parcel): StoreWorkingHours {
            return StoreWorkingHours(parcel)
        }

        override fun newArray(size: Int): Array<StoreWorkingHours?> {
            return arrayOfNulls(size)
        }
    }
}
