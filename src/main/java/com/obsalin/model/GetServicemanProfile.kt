package com.obsalin.model

import android.os.Parcel
import android.os.Parcelable

data class GetServicemanProfile (
    var FirstName: String,
    var LastName: String,
    var PhotoId: String,
    var StoreName: String?,
    var IdentityNumber: String?,
    var BirthDate: String,
    var PhoneNumber: String,
    var Email: String,
    var CertificateNo: String,
    var RatingScoreDecimal: Double,
    var CompletedRequestCount: Int,
    var TotalReviewCount: Int,
    var HaveCertificate: Int,
    var LastLogin: String?,
    var IsFavourite: Int,
    var CommentCount: Int,
    var Id: String,
    var IsBlock: Int?,
    var Guid: String) : Parcelable {
    /**
     * Fields are read by position, in exactly the order writeToParcel writes them, so adding or
     * reordering a field on one side shifts every later read. The !! holds because writeToParcel
     * writes these strings from non-null properties.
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
            // This value is read only after a nonzero flag, because a null IsBlock writes no
            // value. An unconditional read would consume Guid instead.
            parcel.readInt()
        } else {
            null
        },
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(FirstName)
        parcel.writeString(LastName)
        parcel.writeString(PhotoId)
        parcel.writeString(StoreName)
        parcel.writeString(IdentityNumber)
        parcel.writeString(BirthDate)
        parcel.writeString(PhoneNumber)
        parcel.writeString(Email)
        parcel.writeString(CertificateNo)
        parcel.writeDouble(RatingScoreDecimal)
        parcel.writeInt(CompletedRequestCount)
        parcel.writeInt(TotalReviewCount)
        parcel.writeInt(HaveCertificate)
        parcel.writeString(LastLogin)
        parcel.writeInt(IsFavourite)
        parcel.writeInt(CommentCount)
        parcel.writeString(Id)
        // Presence flag followed by the value; a null IsBlock is written as a single 0
        val isBlock = IsBlock
        if (isBlock != null) {
            parcel.writeInt(1)
            parcel.writeInt(isBlock)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(Guid)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the static CREATOR field, so the companion object must
     * keep this name.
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
