/*
 * Groups one city's stores and writes them to a Parcel as the city, a store count, then each store
 * inline; CREATOR reads them back in that order.
 */
package com.obsalin.model.store

import android.os.Parcel
import android.os.Parcelable

data class StoreListItem(
    var city: StoreCity,
    var cityStores: MutableList<Store>,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(city, flags)
        parcel.writeInt(cityStores.size)
        cityStores.forEach {store ->
            store.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoreListItem> {
        override fun createFromParcel(parcel: Parcel): StoreListItem {
            return StoreListItem(
                parcel.readParcelable(StoreListItem::class.java.classLoader)!!,
                mutableListOf<Store>().apply {
                    // Reads the count, then builds that many stores; for example, a count of 2
                    // consumes two consecutive Store records, and zero leaves the list empty.
                    repeat(parcel.readInt()) {
                        add(Store.CREATOR.createFromParcel(parcel))
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<StoreListItem?> {
            return arrayOfNulls(size)
        }
    }
}
