package com.obsalin.model.servicemanModel.specialforme

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One "special for me" item for servicemen: titles, an HTML body, a photo and maybe a YouTube
 * video (videoId).
 */
@Parcelize
data class Content(
    var id: String,
    var isRead: Boolean,
    var isEvaluation: Boolean,
    var mainTitle: String?,
    var subTitle: String?,
    var body: String?,
    var photoId: String?,
    var videoId: String?
) : Parcelable
