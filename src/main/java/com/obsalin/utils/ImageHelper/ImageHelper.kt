/*
 * Implements IImageProcess by turning a short image name into a full url and handing it to the
 * ImageView extensions in PicassoExKt. Most methods build the url from three parts: the chosen
 * ImageSize's baseUrl, a fixed folder segment such as /message or /brand, and the name. They then
 * pick a rounded or a plain center-cropped load. The full-url methods pass url through untouched,
 * while loadIconImage and loadFileImage call Picasso directly, the latter with a File. The class
 * holds no state, so one instance can serve many views.
 */
package com.obsalin.utils.ImageHelper

import android.widget.ImageView
import com.squareup.picasso.Picasso
import java.io.File

class ImageHelper : IImageProcess {

    override fun loadServicemanReferanceJobRoundedImage(
        url: String?,
        resource: Int?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeHolderRes: Int,
        errorImageRes: Int
    ) {
        // With no url the fallback resource is shown. If resource is also null, the
        // NullPointerException is caught below and the view keeps its current image.
        try {
            if (url.isNullOrEmpty())
                targetView?.setImageResource(resource ?: throw NullPointerException())
            else
                targetView?.picassoRoundedImage(
                    "${imageSize.baseUrl}/referencejob/${url}",
                    14,
                    placeHolderRes,
                    errorImageRes
                )

        } catch (_: Exception) {
            //todo log naslı olucak burada
        }
    }

    override fun loadChatImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeHolderRes: Int,
        errorImageRes: Int
    ) {
        // Radius is 10 dp here and in loadChatRefImage, against 14 dp for the rounded
        // reference-job load and loadRoundedImage.
        targetView?.picassoRoundedImage(
            "${imageSize.baseUrl}/message/${url}",
            10,
            placeHolderRes,
            errorImageRes
        )
    }

    override fun loadChatRefImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeHolderRes: Int,
        errorImageRes: Int
    ) {
        targetView?.picassoRoundedImage(
            "${imageSize.baseUrl}/referencejob/${url}",
            10,
            placeHolderRes,
            errorImageRes
        )
    }

    override fun loadRoundedImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeHolderRes: Int,
        errorImageRes: Int
    ) {
        try {
            // Unlike the folder-based loaders, url is loaded as given, with no ImageSize base
            // prefixed.
            if (url.isNullOrEmpty())
                targetView?.setImageResource(placeHolderRes)
            else
                targetView?.picassoRoundedImage(url, 14, placeHolderRes, errorImageRes)

        } catch (_: Exception) {
            //todo log naslı olucak burada
        }
    }

    override fun loadIconImage(url: String?, targetView: ImageView?) {
        try {
            if (url.isNullOrEmpty())
                return
            // A plain load with no fit, crop, placeholder or transform, so the image keeps
            // Picasso's default sizing.
            targetView?.let { Picasso.get().load(url).into(it) }
        } catch (e: Exception) {

        }
    }

    override fun loadFileImage(
        path: String?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeHolderRes: Int,
        errorImageRes: Int
    ) {
        try {
            if (path.isNullOrEmpty())
                return
            // path is wrapped in a File, so Picasso reads it from local storage rather than the
            // network.
            val myFile = File(path)
            targetView?.let {
                // The corner radius 40 goes straight to ImageTransformation as pixels, not through
                // dpToPx like the extension loaders, so its visible size varies with screen
                // density.
                Picasso.get().load(myFile).fit().centerCrop().transform(
                    ImageTransformation(
                        ImageTransformation.TransformType.RoundedTransform,
                        40
                    )
                ).into(it)
            }
        } catch (e: Exception) {

        }
    }

    override fun loadSpecialtoMeImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeHolderRes: Int,
        errorImageRes: Int
    ) {
        // Like the other plain loaders below, no transform is applied; only the folder segment
        // differs.
        targetView?.picassoDefaultImage(
            "${imageSize.baseUrl}/specialtome/${url}",
            placeHolderRes,
            errorImageRes
        )
    }

    override fun loadDemandCardImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeHolderRes: Int,
        errorImageRes: Int
    ) {
        targetView?.picassoDefaultImage(
            "${imageSize.baseUrl}/demandcard/${url}",
            placeHolderRes,
            errorImageRes
        )
    }

    override fun loadCsSmProfileImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeHolderRes: Int,
        errorImageRes: Int
    ) {
        // Shares the /referencejob folder with the reference-job loaders but loads without rounded
        // corners.
        targetView?.picassoDefaultImage(
            "${imageSize.baseUrl}/referencejob/${url}",
            placeHolderRes,
            errorImageRes
        )
    }

    override fun loadBrandImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeHolderRes: Int,
        errorImageRes: Int
    ) {
        targetView?.picassoDefaultImage(
            "${imageSize.baseUrl}/brand/${url}",
            placeHolderRes,
            errorImageRes
        )
    }

    override fun loadCategoryImage(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeHolderRes: Int,
        errorImageRes: Int
    ) {
        // This folder segment is written with a capital C, unlike the others, and is sent
        // verbatim.
        targetView?.picassoDefaultImage(
            "${imageSize.baseUrl}/Category/${url}",
            placeHolderRes,
            errorImageRes
        )
    }

    override fun loadImageWithFullUrl(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeHolderRes: Int,
        errorImageRes: Int
    ) {
        // url is passed through unchanged, so a null or empty url falls to the placeholder inside
        // picassoDefaultImage.
        targetView?.picassoDefaultImage(url, placeHolderRes, errorImageRes)
    }

    override fun loadYoutubeImageWithFullUrl(
        url: String?,
        targetView: ImageView?,
        imageSize: ImageSize,
        placeHolderRes: Int,
        errorImageRes: Int
    ) {
        // Goes through picassoYoutubeImage, which fits the view without centerCrop.
        targetView?.picassoYoutubeImage(url, placeHolderRes, errorImageRes)
    }
}
