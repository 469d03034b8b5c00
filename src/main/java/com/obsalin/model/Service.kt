package com.obsalin.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A sub-service of a ServiceGroup. isSelected is only the client's pick state.
 */
@Parcelize
data class Service(
    var id: String?,
    var serviceName: String?,
    var serviceGroupId: String?,
    var isSelected: Boolean
) : Parcelable
