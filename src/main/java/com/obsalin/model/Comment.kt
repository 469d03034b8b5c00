package com.obsalin.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A customer's comment and star rating on a serviceman. regDate is an ISO date ("yyyy-MM-ddT...");
 * userId is the commenting customer's id.
 */
data class Comment(
    var customerFirstName: String,
    var customerLastName: String,
    var regDate: String,
    var comment: String,
    var ratingScore: Int,
    var userId: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customerFirstName)
        parcel.writeString(customerLastName)
        parcel.writeString(regDate)
        parcel.writeString(comment)
        parcel.writeInt(ratingScore)
        parcel.writeString(userId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds it; callers also read comments written inline with it.
     */
    companion object CREATOR : Parcelable.Creator<Comment> {
        override fun createFromParcel(parcel: Parcel): Comment {
            return Comment(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Comment?> {
            return arrayOfNulls(size)
        }
    }
}
