/*
 * Parcelable record of a group id, its servicemen and paging fields.
 */
package com.obsalin.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Defaults start paging at page 1 with moreLoad true.
 */
@Parcelize
data class ServiceGroups(var id: String,
                         var servicemans: MutableList<ServicemanSearchResultItem>,
                         var moreLoad:Boolean =true,
                         var pageIndex: Int = 1 ) : Parcelable
