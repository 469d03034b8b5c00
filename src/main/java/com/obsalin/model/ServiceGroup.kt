package com.obsalin.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A main service category with its sub-services. haveServices 0 means it has none (its servicemen
 * are brand services), 1 that it has some; id "-1" is the "all servicemen" placeholder.
 */
@Parcelize
data class ServiceGroup(
    var id: String?,
    var serviceGroupName: String?,
    var iconUrl: String?,
    var smallIconUrl: String?,
    var haveServices: Int?,
    var services: List<Service>?
) : Parcelable
