/*
 * Holds one billboard search result and lets Android pass it between components as a Parcelable:
 * writeToParcel flattens the fields in a fixed order, and the parcel constructor, reached through
 * CREATOR, rebuilds the object by reading them back in that same order.
 */
package com.obsalin.model.servicemanModel.billboard.billboardSearch

import android.os.Parcel
import android.os.Parcelable

data class BillboardSearchResultItem(
    val id: String,
    val customerId: String,
    val firstName: String,
    val lastName: String,
    val photoId: String,
    val billboardId: String,
    val readCategoryId: String,
    val isRead: Boolean,
    val subCategoryId: String,
    val mainCategoryId: String,
    val cityId: String,
    val countyId: String,
    val updateDate: String
) : Parcelable {
    /**
     * Reads values in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later field; each !! throws if a string slot holds null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(customerId)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(photoId)
        parcel.writeString(billboardId)
        parcel.writeString(readCategoryId)
        // isRead is stored as 1 or 0, and the constructor reads any nonzero int back as true.
        parcel.writeInt(if (isRead) 1 else 0)
        parcel.writeString(subCategoryId)
        parcel.writeString(mainCategoryId)
        parcel.writeString(cityId)
        parcel.writeString(countyId)
        parcel.writeString(updateDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<BillboardSearchResultItem> {
        override fun createFromParcel(parcel: Parcel): BillboardSearchResultItem {
            return BillboardSearchResultItem(parcel)
        }

        override fun newArray(size: Int): Array<BillboardSearchResultItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BillboardSearchResultItem> = Creator()
    }
}
