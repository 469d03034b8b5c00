package com.obsalin.model.servicemanModel.billboard.billboardSearch

import android.os.Parcel
import android.os.Parcelable

data class BillboardSearchResultItem(
    val Id: String,
    val CustomerId: String,
    val FirstName: String,
    val LastName: String,
    val PhotoId: String,
    val BillboardId: String,
    val ReadCategoryId: String,
    val IsRead: Boolean,
    val SubCategoryId: String,
    val MainCategoryId: String,
    val CityId: String,
    val CountyId: String,
    val UpdateDate: String
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. Any reorder, insert or removal
     * must change both together, or values shift into the wrong fields.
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
        parcel.writeString(Id)
        parcel.writeString(CustomerId)
        parcel.writeString(FirstName)
        parcel.writeString(LastName)
        parcel.writeString(PhotoId)
        parcel.writeString(BillboardId)
        parcel.writeString(ReadCategoryId)
        // Boolean is stored as int 1 or 0, and the constructor maps any nonzero back to true.
        parcel.writeInt(if (IsRead) 1 else 0)
        parcel.writeString(SubCategoryId)
        parcel.writeString(MainCategoryId)
        parcel.writeString(CityId)
        parcel.writeString(CountyId)
        parcel.writeString(UpdateDate)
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
