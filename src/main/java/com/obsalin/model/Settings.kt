/*
 * Stores three Boolean flags that can pass through a Parcel: writeToParcel writes each flag as the
 * int 1 or 0, and Creator reads them back in the same order, treating any nonzero int as true.
 */
package com.obsalin.model

import android.os.Parcel
import android.os.Parcelable

data class Settings(
        var phoneVisibility: Boolean,
        var availability: Boolean,
        var requestSmsPermission: Boolean) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (phoneVisibility) 1 else 0)
        parcel.writeInt(if (availability) 1 else 0)
        parcel.writeInt(if (requestSmsPermission) 1 else 0)
    }

    class Creator : Parcelable.Creator<Settings> {
        override fun createFromParcel(`in`: Parcel): Settings {
            // The argument order must match the write order in writeToParcel, or the flags come
            // back swapped.
            return Settings(
                    `in`.readInt() != 0,
                    `in`.readInt() != 0,
                    `in`.readInt() != 0)
        }

        override fun newArray(size: Int): Array<Settings?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Settings> = Creator()
    }
}
