package com.obsalin.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A photo of a serviceman's past job. photoStatus: 1/4 under review, 2/7 approved, 3 rejected,
 * 5 customer approved, 6 customer rejected, 8 admin rejected. The profile screens make
 * placeholder cards with ids -1 and -101.
 */
data class ReferenceJobs(
    var id: Int,
    var photoId: String,
    var userId: Int,
    var photoStatus: Int = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(photoId)
        parcel.writeInt(userId)
        parcel.writeInt(photoStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds it; callers also read jobs written inline with it.
     */
    companion object CREATOR : Parcelable.Creator<ReferenceJobs> {
        override fun createFromParcel(parcel: Parcel): ReferenceJobs {
            return ReferenceJobs(parcel.readInt(), parcel.readString()!!, parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<ReferenceJobs?> {
            return arrayOfNulls(size)
        }
    }
}
