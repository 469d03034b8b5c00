/*
 * Carries a serviceman's profile summary and its list of comments, and lets it travel between
 * Android components as a Parcelable. writeToParcel writes the nine scalar fields in a fixed
 * order, then the comment count, then each comment. The Parcel constructor reads them back in that
 * same order and hands the list to readComments. Any change to field order or types must be made
 * identically on both sides.
 */
package com.obsalin.model

import android.os.Parcel
import android.os.Parcelable

data class CustomerComments (
        var servicemanId:String,
        var servicemanFirstName:String,
        var servicemanLastName:String,
        var servicemanRatingScore:Double,
        var servicemanPhotoId:String,
        var servicemanCompletedRequestCount:Int,
        var servicemanLastLogin:String,
        var haveCertificate:Int,
        var isHaveMore:Int,
        var comments: List<Comment>
): Parcelable {
        /**
         * Reads must mirror writeToParcel field for field. Each !! throws NullPointerException if
         * the parcel holds a null string at that position.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                readComments(parcel)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(servicemanId)
                parcel.writeString(servicemanFirstName)
                parcel.writeString(servicemanLastName)
                parcel.writeDouble(servicemanRatingScore)
                parcel.writeString(servicemanPhotoId)
                parcel.writeInt(servicemanCompletedRequestCount)
                parcel.writeString(servicemanLastLogin)
                parcel.writeInt(haveCertificate)
                parcel.writeInt(isHaveMore)
                // The count prefix tells readComments how many entries follow; an empty list
                // writes just 0.
                parcel.writeInt(comments.size)
                for(comment in comments){
                        comment.writeToParcel(parcel, 0)
                }
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android looks up a static field named CREATOR to rebuild instances, so the companion
         * object carries that name.
         */
        companion object CREATOR : Parcelable.Creator<CustomerComments> {
                override fun createFromParcel(parcel: Parcel): CustomerComments {
                        return CustomerComments(parcel)
                }

                override fun newArray(size: Int): Array<CustomerComments?> {
                        return arrayOfNulls(size)
                }

                // Reads the count followed by the comments, as written by writeToParcel
                private fun readComments(parcel: Parcel): List<Comment> {
                        var count = parcel.readInt()
                        // The count pre-sizes the list; a negative count makes ArrayList throw
                        // IllegalArgumentException.
                        val comments = ArrayList<Comment>(count)
                        while (count != 0) {
                                comments.add(Comment.CREATOR.createFromParcel(parcel))
                                count--
                        }
                        return comments
                }
        }
}
