/*
 * Holds a store's formatted address, phone and city and writes them to a Parcel in that order;
 * CREATOR must read them back in the same order.
 */
package com.obsalin.model.store

import android.os.Parcel
import android.os.Parcelable

/**
 * store address information for store
 */
data class StoreAddress(
    var formattedAddress: String? = "",
    var phone: String? = "",
    var addressCity: StoreCity
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(formattedAddress)
        parcel.writeString(phone)
        parcel.writeParcelable(addressCity, flags)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoreAddress> {
        override fun createFromParcel(parcel: Parcel): StoreAddress {
            // The city was written with writeParcelable, so readParcelable is used here; the !!
            // throws if the parcel holds null there.
            return StoreAddress(
                formattedAddress = parcel.readString(),
                phone = parcel.readString(),
                addressCity = parcel.readParcelable(StoreAddress::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<StoreAddress?> {
            return arrayOfNulls(size)
        }
    }


}
