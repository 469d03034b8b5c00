/*
 * Bundles a store's address, display name, coordinates and opening hours and writes them to a
 * Parcel field by field, with CREATOR reading them back in the same order. The address is written
 * inline without a class name, while coordinates and hours go through writeParcelable.
 */
package com.obsalin.model.store

import android.os.Parcel
import android.os.Parcelable

/**
 * store information for city
 */
data class Store(
    var address: StoreAddress,
    var displayName: String? = "",
    var geoPoint: GeoPoint,
    var openingHours: StoreWorkingHours,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written inline, so the reader must call StoreAddress.CREATOR directly rather than
        // readParcelable.
        address.writeToParcel(parcel, 0)
        parcel.writeString(displayName)
        parcel.writeParcelable(geoPoint, flags)
        parcel.writeParcelable(openingHours, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Store> {
        override fun createFromParcel(parcel: Parcel): Store {
            return Store(
                address = StoreAddress.CREATOR.createFromParcel(parcel),
                displayName = parcel.readString(),
                geoPoint = parcel.readParcelable(Store::class.java.classLoader)!!,
                openingHours = parcel.readParcelable(Store::class.java.classLoader)!!,
            )
        }

        override fun newArray(size: Int): Array<Store?> {
            return arrayOfNulls(size)
        }
    }
}
