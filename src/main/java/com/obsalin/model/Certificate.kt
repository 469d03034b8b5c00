/*
 * Writes a certificate to a Parcel and rebuilds it from one. A Parcel is read back in the order it
 * was written, so writeToParcel and createFromParcel must list the seven fields in the same
 * sequence.
 */
package com.obsalin.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A serviceman's certificate. certificateStatus: 1 active, 2 passive, 3 awaiting approval,
 * 4 rejected (certificateCancelReason says why).
 */
data class Certificate(
    var id: String?,
    var certificateImageUrl: String?,
    var certificateName: String?,
    var certificateIssuer: String?,
    var certificateExpDate: String?,
    var certificateStatus: Int?,
    var certificateCancelReason: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(certificateImageUrl)
        parcel.writeString(certificateName)
        parcel.writeString(certificateIssuer)
        parcel.writeString(certificateExpDate)
        // writeValue records a type marker, so a null status is written and read back as null,
        // which writeInt could not do.
        parcel.writeValue(certificateStatus)
        parcel.writeString(certificateCancelReason)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds it; callers also read certificates written inline with it.
     */
    companion object CREATOR : Parcelable.Creator<Certificate> {
        override fun createFromParcel(parcel: Parcel): Certificate {
            // All fields but the status are strings. If two readString calls were swapped, fields
            // such as name and issuer would exchange values without any error.
            return Certificate(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString()
            )
        }

        /**
         * The array slots start as null for the framework to fill.
         */
        override fun newArray(size: Int): Array<Certificate?> {
            return arrayOfNulls(size)
        }
    }
}
