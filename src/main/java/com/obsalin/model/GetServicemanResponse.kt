/*
 * Holds a serviceman's profile, counties, services, city, settings, comments, certificates and
 * optional reference jobs, and turns them into and back from an Android Parcel. writeToParcel
 * writes every field in a fixed order, and Creator.createFromParcel reads them back in exactly
 * that order, so any change to one must be mirrored in the other. Lists of nested models are
 * written as a count followed by each element. The nullable reference jobs list adds a 1 or 0
 * presence flag before its count.
 */
package com.obsalin.model

import android.os.Parcel
import android.os.Parcelable

data class GetServicemanResponse(
    var status: String,
    var profile: GetServicemanProfile,
    var counties: List<String>,
    var services: List<String>,
    var memberId: String,
    var cityId: String,
    var cityName: String,
    var settings: Settings,
    var comments: List<Comment>,
    var certificates: List<Certificate>,
    var referenceJobs: List<ReferenceJobs>?
) : Parcelable
{

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<*> = Creator()
    }

    // Returning 0 reports no special contents, such as file descriptors, in the parcel.
    override fun describeContents(): Int {
         return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        // Nested models write their fields inline with no marker, so the reader must call the
        // matching CREATOR at this same position.
        profile.writeToParcel(parcel, 0)
        parcel.writeStringList(counties)
        parcel.writeStringList(services)
        parcel.writeString(memberId)
        parcel.writeString(cityId)
        parcel.writeString(cityName)
        this.settings.writeToParcel(parcel, 0)
        // The count tells the reader how many records follow; two comments write 2, then two
        // Comment records.
        parcel.writeInt(comments.size)
        for (comment in comments) {
            comment.writeToParcel(parcel, 0)
        }
        parcel.writeInt(certificates.size)
        for (certificate in certificates) {
            certificate.writeToParcel(parcel, 0)
        }
        // The reference jobs list is optional, so a presence flag precedes it
        val referenceJobs = this.referenceJobs
        if (referenceJobs != null) {
            parcel.writeInt(1)
            parcel.writeInt(referenceJobs.size)
            for (job in referenceJobs) {
                job.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }
    class Creator : Parcelable.Creator<GetServicemanResponse?> {
        override fun createFromParcel(parcel: Parcel): GetServicemanResponse {
            // Each !! throws if the parcel yields null where a value is required.
            val status = parcel.readString()!!
            val profile = GetServicemanProfile.CREATOR.createFromParcel(parcel)
            val counties: List<String> = parcel.createStringArrayList()!!
            val services: List<String> = parcel.createStringArrayList()!!
            val memberId = parcel.readString()!!
            val cityId = parcel.readString()!!
            val cityName = parcel.readString()!!
            val settings = com.obsalin.model.Settings.CREATOR.createFromParcel(parcel) as Settings
            var commentCount = parcel.readInt()
            val comments = ArrayList<Comment>(commentCount)
            // The loop counts down from the stored size; a count of 0 reads no Comment records and
            // leaves an empty list.
            while (commentCount != 0) {
                comments.add(Comment.CREATOR.createFromParcel(parcel))
                commentCount--
            }
            var certificateCount = parcel.readInt()
            val certificates = ArrayList<Certificate>(certificateCount)
            while (certificateCount != 0) {
                certificates.add(Certificate.CREATOR.createFromParcel(parcel))
                certificateCount--
            }
            val referenceJobs: ArrayList<ReferenceJobs>?
            if (parcel.readInt() != 0) {
                var jobCount = parcel.readInt()
                referenceJobs = ArrayList(jobCount)
                while (jobCount != 0) {
                    referenceJobs.add(com.obsalin.model.ReferenceJobs.CREATOR.createFromParcel(parcel))
                    jobCount--
                }
            } else {
                referenceJobs = null
            }
            return GetServicemanResponse(
                status, profile, counties, services, memberId, cityId, cityName,
                settings, comments, certificates, referenceJobs
            )
        }

        /**
         * Returns an array of nulls of the requested size for Android to fill.
         */
        override fun newArray(size: Int): Array<GetServicemanResponse?> {
            return arrayOfNulls(size)
        }
    }
}
