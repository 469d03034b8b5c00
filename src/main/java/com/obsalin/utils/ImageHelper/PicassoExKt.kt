/*
 * ImageView extensions that load a url through Picasso into the view with a placeholder and an
 * error drawable. They differ only in shape and scaling: circle, rounded, center-cropped, or fit
 * only. Each one routes a null or empty url straight to the placeholder and swallows any exception
 * thrown while starting the load.
 */
package com.obsalin.utils.ImageHelper

import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.obsalin.utils.dpToPx

fun ImageView.picassoCircleImage(
    url: String?,
    placeHolderRes: Int,
    errorImageRes: Int
) {
    try {
        if (url.isNullOrEmpty())
            // An empty url is handled here because Picasso rejects an empty path with an
            // exception.
            this.setImageResource(placeHolderRes)
        else
            Picasso.get().load(url).fit().centerCrop()
                .transform(ImageTransformation(ImageTransformation.TransformType.CircleTransform))
                .placeholder(placeHolderRes)
                .error(errorImageRes)
                .into(this)

    } catch (_: Exception) {
        //todo log naslı olucak burada
    }
}

/**
 * cornerRadiusDp is converted with dpToPx against the view's context, then truncated to whole
 * pixels before it reaches ImageTransformation.
 */
fun ImageView.picassoRoundedImage(
    url: String?,
    cornerRadiusDp: Int,
    placeHolderRes: Int,
    errorImageRes: Int
) {
    try {
        if (url.isNullOrEmpty())
            this.setImageResource(placeHolderRes)
        else
            Picasso.get().load(url).fit().centerCrop().transform(
                ImageTransformation(
                    ImageTransformation.TransformType.RoundedTransform,
                    dpToPx(context, cornerRadiusDp).toInt()
                )
            ).placeholder(placeHolderRes).error(errorImageRes).into(this)

    } catch (_: Exception) {
        //todo log naslı olucak burada
    }
}

fun ImageView.picassoDefaultImage(
    url: String?,
    placeHolderRes: Int,
    errorImageRes: Int
) {
    try {
        if (url.isNullOrEmpty())
            this.setImageResource(placeHolderRes)
        else
            Picasso.get().load(url)
                .fit().centerCrop()
                .placeholder(placeHolderRes)
                .error(errorImageRes)
                .into(this)

    } catch (_: Exception) {
        //todo log naslı olucak burada
    }
}

/**
 * Uses fit without centerCrop, so the image is resized to the view's bounds rather than cropped to
 * fill them.
 */
fun ImageView.picassoYoutubeImage(
    url: String?,
    placeHolderRes: Int,
    errorImageRes: Int
) {
    try {
        if (url.isNullOrEmpty())
            this.setImageResource(placeHolderRes)
        else
            Picasso.get().load(url)
                .fit()
                .placeholder(placeHolderRes)
                .error(errorImageRes)
                .into(this)

    } catch (_: Exception) {
        //todo log naslı olucak burada
    }
}

/** The same loads for callers that pass the target view; placeholder and errorImage are resources. */
@JvmName("picassoDefaultImageOf")
fun picassoDefaultImage(targetView: ImageView, url: String?, placeholder: Int, errorImage: Int) =
    targetView.picassoDefaultImage(url, placeholder, errorImage)

@JvmName("picassoRoundedImageOf")
fun picassoRoundedImage(targetView: ImageView, url: String?, cornerRadiusDp: Int, placeholder: Int, errorImage: Int) =
    targetView.picassoRoundedImage(url, cornerRadiusDp, placeholder, errorImage)

@JvmName("picassoCircleImageOf")
fun picassoCircleImage(targetView: ImageView, url: String?, placeholder: Int, errorImage: Int) =
    targetView.picassoCircleImage(url, placeholder, errorImage)
