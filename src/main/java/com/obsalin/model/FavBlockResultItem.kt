/*
 * Describes one entry of FavBlockResponse with names, phone, photo id, rating, certificate and
 * activity fields plus a local isSelected flag that defaults to false, and flattens it into a
 * Parcel field by field.
 */
package com.obsalin.model

import android.os.Parcel
import android.os.Parcelable

data class FavBlockResultItem(
    var id: String,
    var firstName: String,
    var lastName: String,
    var photoId: String,
    var phoneNumber: String,
    var ratingScore: Int,
    var ratingScoreDecimal: Double,
    var haveCertificate: Int,
    var completedRequestCount: Int,
    var lastLogin: String,
    var isSelected: Boolean = false
) :
    Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other; a string read back as null throws at its !! check.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(photoId)
        parcel.writeString(phoneNumber)
        parcel.writeInt(ratingScore)
        parcel.writeDouble(ratingScoreDecimal)
        parcel.writeInt(haveCertificate)
        parcel.writeInt(completedRequestCount)
        parcel.writeString(lastLogin)
        // isSelected is written as 1 or 0, and the constructor treats any nonzero int as true.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FavBlockResultItem> {
        override fun createFromParcel(parcel: Parcel): FavBlockResultItem {
            return FavBlockResultItem(parcel)
        }

        override fun newArray(size: Int): Array<FavBlockResultItem?> {
            return arrayOfNulls(size)
        }
    }
}
