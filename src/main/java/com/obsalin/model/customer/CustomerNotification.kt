package com.obsalin.model.customer

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A notification to the customer: a reply of customer care (cCSReplyMessage, HTML) under a title,
 * with an image or a YouTube video (videoId). updateDate is an ISO date.
 */
@Parcelize
data class CustomerNotification(
    var id: String,
    var isRead: Boolean,
    var isEvaluation: Boolean,
    var categoryName: String?,
    var subtitle: String?,
    var thumbnailUrl: String?,
    var imageUrl: String?,
    var videoId: String?,
    var cCSReplyMessage: String,
    var updateDate: String?
) : Parcelable
