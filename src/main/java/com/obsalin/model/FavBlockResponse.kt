/*
 * Wraps a list of FavBlockResultItem values so the whole list can pass through a Parcel, written
 * as a count followed by each item's own fields.
 */
package com.obsalin.model

import android.os.Parcel
import android.os.Parcelable

data class FavBlockResponse(
    var servicemans: List<FavBlockResultItem>,
) : Parcelable {
    // Reads the item count first, then each item in order
    constructor(parcel: Parcel) : this(
        List(parcel.readInt()) { FavBlockResultItem.CREATOR.createFromParcel(parcel) }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The size must be written first so the parcel constructor knows how many items to read
        // back.
        parcel.writeInt(servicemans.size)

        servicemans.forEach {
            // Items are written inline in list order, matching the order the constructor reads
            // them.
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FavBlockResponse> {
        override fun createFromParcel(parcel: Parcel): FavBlockResponse {
            return FavBlockResponse(parcel)
        }

        override fun newArray(size: Int): Array<FavBlockResponse?> {
            return arrayOfNulls(size)
        }
    }
}
