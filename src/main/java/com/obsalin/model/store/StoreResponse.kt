/*
 * Wraps a list of stores and writes it as an integer count followed by each Store written inline,
 * the same layout StoreListItem uses after its city.
 */
package com.obsalin.model.store

import android.os.Parcel
import android.os.Parcelable

/**
 * a list of store
 */

data class StoreResponse(
    var stores : List<Store>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(stores.size)
        stores.forEach {store ->
            store.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoreResponse> {
        override fun createFromParcel(parcel: Parcel): StoreResponse {
            return StoreResponse(
                mutableListOf<Store>().apply {
                    // The count is read first; with a count of 0 no Store is read and the list
                    // comes back empty.
                    repeat(parcel.readInt()) {
                        add(Store.createFromParcel(parcel))
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<StoreResponse?> {
            return arrayOfNulls(size)
        }
    }
}
