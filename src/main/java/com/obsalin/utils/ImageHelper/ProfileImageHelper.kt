/*
 * Implements the profile image interface by turning a profile path into a full address and handing
 * it to a picasso loader for the chosen shape. Each method builds
 * "<imageSize.baseUrl>/profile/<url>" and calls picassoDefaultImage, picassoRoundedImage or
 * picassoCircleImage. The serviceman and customer variants build the same address; they differ
 * only in the placeholder and error defaults, which come from the interface because overrides
 * cannot restate default values. A null targetView makes every call do nothing.
 */
package com.obsalin.utils.ImageHelper

import android.widget.ImageView

class ProfileImageHelper() : ProfileIImageProcess {

    override fun servicemanDefaultImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeholder: Int,
        errorImage: Int
    ) {
        // Only the view is null-checked; a null url is written into the address as the text
        // "null".
        targetView?.let {
            // For example, url "a.jpg" gives "<baseUrl>/profile/a.jpg", where baseUrl comes from
            // the ImageSize entry, SMALL unless the caller passes another.
            val imageUrl = "${imageSize.baseUrl}/profile/$url"
            picassoDefaultImage(
                targetView = it,
                url = imageUrl,
                placeholder = placeholder,
                errorImage = errorImage
            )
        }
    }

    override fun servicemanRoundedImage(
        url: String?,
        targetView: ImageView?,
        cornerRadiusDp: Int,
        imageSize: ImageSize,
        placeholder: Int,
        errorImage: Int
    ) {
        targetView?.let {
            val imageUrl = "${imageSize.baseUrl}/profile/$url"
            // cornerRadiusDp is passed through unchanged, so omitting it gives the interface
            // default of 14.
            picassoRoundedImage(
                targetView = it,
                url = imageUrl,
                cornerRadiusDp = cornerRadiusDp,
                placeholder = placeholder,
                errorImage = errorImage
            )
        }
    }

    override fun servicemanCircularImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeholder: Int,
        errorImage: Int
    ) {
        targetView?.let {
            val imageUrl = "${imageSize.baseUrl}/profile/$url"
            picassoCircleImage(
                targetView = it,
                url = imageUrl,
                placeholder = placeholder,
                errorImage = errorImage
            )
        }
    }

    /**
     * Builds the same address and uses the same loader as servicemanDefaultImage; only the
     * drawables supplied by the caller or the interface defaults differ.
     */
    override fun customerDefaultImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeholder: Int,
        errorImage: Int
    ) {
        targetView?.let {
            val imageUrl = "${imageSize.baseUrl}/profile/$url"
            picassoDefaultImage(
                targetView = it,
                url = imageUrl,
                placeholder = placeholder,
                errorImage = errorImage
            )
        }
    }

    override fun customerRoundedImage(
        url: String?,
        targetView: ImageView?,
        cornerRadiusDp: Int,
        imageSize: ImageSize,
        placeholder: Int,
        errorImage: Int
    ) {
        targetView?.let {
            val imageUrl = "${imageSize.baseUrl}/profile/$url"
            // Same path as servicemanRoundedImage, with the customer drawables as defaults.
            picassoRoundedImage(
                targetView = it,
                url = imageUrl,
                cornerRadiusDp = cornerRadiusDp,
                placeholder = placeholder,
                errorImage = errorImage
            )
        }
    }

    override fun customerCircularImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeholder: Int,
        errorImage: Int
    ) {
        targetView?.let {
            val imageUrl = "${imageSize.baseUrl}/profile/$url"
            picassoCircleImage(
                targetView = it,
                url = imageUrl,
                placeholder = placeholder,
                errorImage = errorImage
            )
        }
    }
}
