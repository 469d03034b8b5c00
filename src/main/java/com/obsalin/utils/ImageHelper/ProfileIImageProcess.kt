/*
 * Declares profile picture loaders for two kinds of user, serviceman and customer, each in a
 * plain, a rounded-corner and a circular form. Every method takes a nullable url and a nullable
 * ImageView. The defaults declared here also apply to calls on any implementing class, because
 * overriding methods inherit them: SMALL size, a 14 dp corner radius, and one drawable per variant
 * used as both placeholder and error image.
 */
package com.obsalin.utils.ImageHelper

import android.widget.ImageView
import com.obsalin.R

interface ProfileIImageProcess {

    fun servicemanDefaultImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize = ImageSize.SMALL,
        placeholder: Int = R.drawable.serviceman_avatar,
        errorImage: Int = R.drawable.serviceman_avatar
    )

    /**
     * Only the two rounded variants take a corner radius, given in dp.
     */
    fun servicemanRoundedImage(
        url: String?,
        targetView: ImageView?,
        cornerRadiusDp: Int = 14,
        imageSize: ImageSize = ImageSize.SMALL,
        placeholder: Int = R.drawable.ic_serviceman_rounded_avatar,
        errorImage: Int = R.drawable.ic_serviceman_rounded_avatar
    )

    fun servicemanCircularImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize = ImageSize.SMALL,
        placeholder: Int = R.drawable.ic_serviceman_circular_avatar,
        errorImage: Int = R.drawable.ic_serviceman_circular_avatar
    )

    fun customerDefaultImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize = ImageSize.SMALL,
        placeholder: Int = R.drawable.ic_customer_avatar,
        errorImage: Int = R.drawable.ic_customer_avatar
    )

    fun customerRoundedImage(
        url: String?,
        targetView: ImageView?,
        cornerRadiusDp: Int = 14,
        imageSize: ImageSize = ImageSize.SMALL,
        placeholder: Int = R.drawable.ic_customer_rounded_avatar,
        errorImage: Int = R.drawable.ic_customer_rounded_avatar
    )

    fun customerCircularImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize = ImageSize.SMALL,
        placeholder: Int = R.drawable.ic_customer_circular_avatar,
        errorImage: Int = R.drawable.ic_customer_circular_avatar
    )
}
