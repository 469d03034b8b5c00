/*
 * Wraps a list of StoreListItem so the whole list can be passed as one Parcelable. writeToParcel
 * writes the item count and then each item, and CREATOR reads the count back before reading that
 * many items in the same order.
 */
package com.obsalin.model.store

import android.os.Parcel
import android.os.Parcelable

data class StoresDataTransfer(var storeListItem:List<StoreListItem>) : Parcelable{


    companion object CREATOR : Parcelable.Creator<StoresDataTransfer> {
        override fun createFromParcel(parcel: Parcel): StoresDataTransfer {
            var length = parcel.readInt()
            var storeListItem = mutableListOf<StoreListItem>()
            // Counts down from the stored size, so a size of 0 gives an empty list; each item is
            // read by StoreListItem's own creator.
            while(length != 0){
                storeListItem.add(StoreListItem.createFromParcel(parcel))
                length--
            }
            return StoresDataTransfer(storeListItem)
        }

        override fun newArray(size: Int): Array<StoresDataTransfer?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(storeListItem.size)
        storeListItem.forEach {
            it.writeToParcel(parcel, 0)
        }
    }
}
