/*
 * Holds a serviceman profile and converts it to and from an Android Parcel so it can be passed
 * between components. writeToParcel writes the fields in declaration order, and the Parcel
 * constructor, reached through the CREATOR companion, reads them back in exactly that order, so
 * the two must always change together. The nullable isBlock travels as a presence flag followed by
 * its value.
 */
package com.obsalin.model

import android.os.Parcel
import android.os.Parcelable

data class GetServicemanProfile (
    var firstName: String,
    var lastName: String,
    var photoId: String,
    var storeName: String?,
    var identityNumber: String?,
    var birthDate: String,
    var phoneNumber: String,
    var email: String,
    var certificateNo: String,
    var ratingScoreDecimal: Double,
    var completedRequestCount: Int,
    var totalReviewCount: Int,
    var haveCertificate: Int,
    var lastLogin: String?,
    var isFavourite: Int,
    var commentCount: Int,
    var id: String,
    var isBlock: Int?,
    var guid: String) : Parcelable {
    /**
     * Reads each value by position, in the same order writeToParcel wrote them; the !! on
     * non-nullable strings throws if the parcel holds a null at that spot.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        if (parcel.readInt() != 0) {
            // The flag read just before decides whether a value follows: a flag of 1 followed by 3
            // gives isBlock 3.
            parcel.readInt()
        } else {
            // A 0 flag means no value was written, so the next read goes straight to guid.
            null
        },
        parcel.readString()!!
    ) {
    }

    /**
     * The order of the writes here is the parcel layout; adding, removing or reordering a field
     * needs the same change in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(photoId)
        parcel.writeString(storeName)
        parcel.writeString(identityNumber)
        parcel.writeString(birthDate)
        parcel.writeString(phoneNumber)
        parcel.writeString(email)
        parcel.writeString(certificateNo)
        parcel.writeDouble(ratingScoreDecimal)
        parcel.writeInt(completedRequestCount)
        parcel.writeInt(totalReviewCount)
        parcel.writeInt(haveCertificate)
        parcel.writeString(lastLogin)
        parcel.writeInt(isFavourite)
        parcel.writeInt(commentCount)
        parcel.writeString(id)
        // Presence flag followed by the value; a null IsBlock is written as a single 0
        val isBlock = this.isBlock
        if (isBlock != null) {
            parcel.writeInt(1)
            parcel.writeInt(isBlock)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(guid)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static CREATOR field to rebuild instances; newArray returns an array of
     * the requested size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<GetServicemanProfile> {
        override fun createFromParcel(parcel: Parcel): GetServicemanProfile {
            return GetServicemanProfile(parcel)
        }

        override fun newArray(size: Int): Array<GetServicemanProfile?> {
            return arrayOfNulls(size)
        }
    }
}
