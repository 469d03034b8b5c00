/*
 * Declares the image-loading operations that fill an ImageView from a short image name, a full url
 * or a local path. Every method except loadIconImage takes an ImageSize, defaulting to MEDIUM,
 * plus a placeholder and an error drawable. Each method defaults those drawables to one of three
 * resources. The defaults live only here, since a Kotlin override may not restate them, so calls
 * through this interface and calls on ImageHelper get the same values.
 */
package com.obsalin.utils.ImageHelper

import android.widget.ImageView
import com.obsalin.R

interface IImageProcess {
    /**
     * The only method with an extra resource argument; the implementation shows that resource
     * instead of a network image when url is null or empty.
     */
    fun loadServicemanReferanceJobRoundedImage(
        url: String?, resource: Int?, targetView: ImageView?,
        imageSize: ImageSize = ImageSize.MEDIUM,
        placeHolderRes: Int = R.drawable.placeholder_rounded,
        errorImageRes: Int = R.drawable.placeholder_rounded
    )

    fun loadChatImage(
        url: String?, targetView: ImageView?,
        imageSize: ImageSize = ImageSize.MEDIUM,
        placeHolderRes: Int = R.drawable.placeholder_rounded,
        errorImageRes: Int = R.drawable.placeholder_rounded
    )

    fun loadChatRefImage(
        url: String?, targetView: ImageView?,
        imageSize: ImageSize = ImageSize.MEDIUM,
        placeHolderRes: Int = R.drawable.placeholder_rounded,
        errorImageRes: Int = R.drawable.placeholder_rounded
    )

    fun loadRoundedImage(
        url: String?, targetView: ImageView?,
        imageSize: ImageSize = ImageSize.MEDIUM,
        placeHolderRes: Int = R.drawable.placeholder_rounded,
        errorImageRes: Int = R.drawable.placeholder_rounded
    )

    /**
     * Has no size or drawable arguments, so nothing is shown while loading or on failure, and a
     * null or empty url leaves the view as it was.
     */
    fun loadIconImage(url: String?, targetView: ImageView?)

    /**
     * The implementation names this argument path and loads it as a local file, not a url.
     */
    fun loadFileImage(
        url: String?, targetView: ImageView?,
        imageSize: ImageSize = ImageSize.MEDIUM,
        placeHolderRes: Int = R.drawable.placeholder_rounded,
        errorImageRes: Int = R.drawable.placeholder_rounded
    )

    fun loadSpecialtoMeImage(
        url: String?, targetView: ImageView?,
        imageSize: ImageSize = ImageSize.MEDIUM,
        placeHolderRes: Int = R.drawable.placeholder_default,
        errorImageRes: Int = R.drawable.placeholder_default
    )

    fun loadDemandCardImage(
        url: String?, targetView: ImageView?,
        imageSize: ImageSize = ImageSize.MEDIUM,
        placeHolderRes: Int = R.drawable.placaholder_empty,
        errorImageRes: Int = R.drawable.placaholder_empty
    )

    fun loadCsSmProfileImage(
        url: String?, targetView: ImageView?,
        imageSize: ImageSize = ImageSize.MEDIUM,
        placeHolderRes: Int = R.drawable.placaholder_empty,
        errorImageRes: Int = R.drawable.placaholder_empty
    )

    fun loadBrandImage(
        url: String?, targetView: ImageView?,
        imageSize: ImageSize = ImageSize.MEDIUM,
        placeHolderRes: Int = R.drawable.placeholder_rounded,
        errorImageRes: Int = R.drawable.placeholder_rounded
    )

    fun loadCategoryImage(
        url: String?, targetView: ImageView?,
        imageSize: ImageSize = ImageSize.MEDIUM,
        placeHolderRes: Int = R.drawable.placeholder_rounded,
        errorImageRes: Int = R.drawable.placeholder_rounded
    )

    /**
     * The implementation prefixes no ImageSize base here, so url must already be complete.
     */
    fun loadImageWithFullUrl(
        url: String?, targetView: ImageView?,
        imageSize: ImageSize = ImageSize.MEDIUM,
        placeHolderRes: Int = R.drawable.placeholder_default,
        errorImageRes: Int = R.drawable.placeholder_default
    )

    fun loadYoutubeImageWithFullUrl(
        url: String?, targetView: ImageView?,
        imageSize: ImageSize = ImageSize.MEDIUM,
        placeHolderRes: Int = R.drawable.placeholder_default,
        errorImageRes: Int = R.drawable.placeholder_default
    )
}
