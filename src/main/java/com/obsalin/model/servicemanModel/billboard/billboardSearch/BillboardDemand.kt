/*
 * Holds one group of billboard demand cards with its paging state; a new group starts with
 * moreLoad true and pageIndex 1.
 */
package com.obsalin.model.servicemanModel.billboard.billboardSearch

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor properties.
 */
@Parcelize
data class BillboardDemand(
    var id: String,
    var dailyDemandCountAvaibility: Boolean,
    var demandCards: MutableList<BillboardSearchResultItem>,
    var moreLoad: Boolean = true,
    var pageIndex: Int = 1
):Parcelable
//Billboard'daki talepleri barındıran classtır.(Dailydemand)
