package com.obsalin.model

import android.os.Parcel
import android.os.Parcelable

data class FavBlockResultItem(
    var Id: String,
    var FirstName: String,
    var LastName: String,
    var PhotoId: String,
    var PhoneNumber: String,
    var RatingScore: Int,
    var RatingScoreDecimal: Double,
    var HaveCertificate: Int,
    var CompletedRequestCount: Int,
    var LastLogin: String,
    var isSelected: Boolean = false
) :
    Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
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
        parcel.writeString(Id)
        parcel.writeString(FirstName)
        parcel.writeString(LastName)
        parcel.writeString(PhotoId)
        parcel.writeString(PhoneNumber)
        parcel.writeInt(RatingScore)
        parcel.writeDouble(RatingScoreDecimal)
        parcel.writeInt(HaveCertificate)
        parcel.writeInt(CompletedRequestCount)
        parcel.writeString(LastLogin)
        // Stored as 1 or 0; the reader treats any non-zero value as true.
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
