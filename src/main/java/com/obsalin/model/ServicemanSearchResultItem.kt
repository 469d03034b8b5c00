package com.obsalin.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One serviceman in search results and brand lists. requestLimitAvailability 1 means the customer
 * can still send him a demand this week; isSelected is the client's pick state.
 */
@Parcelize
data class ServicemanSearchResultItem(
    var id: String,
    var photoId: String?,
    var firstName: String?,
    var lastName: String?,
    var phoneNumber: String?,
    var ratingScoreDecimal: Double?,
    var isFavourite: Int?,
    var cityId: String?,
    var countyId: String?,
    var certificateNo: String?,
    var availability: Boolean?,
    var ratingScore: Int?,
    var isBlock: Boolean?,
    var completedRequestCount: Int?,
    var totalReviewCount: Int?,
    var haveCertificate: Int?,
    var requestLimitAvailability: Int,
    var commentCount: Int?,
    var lastLogin: String?,
    var isSelected: Boolean
) : Parcelable
