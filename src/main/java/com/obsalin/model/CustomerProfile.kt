/*
 * Carries a profile, its settings and a nullable unread notification count as one Parcelable
 * value.
 */
package com.obsalin.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CustomerProfile(
    var profile: Profile,
    var settings: Settings,
    var unReadNotificationCount: Int?
) : Parcelable
