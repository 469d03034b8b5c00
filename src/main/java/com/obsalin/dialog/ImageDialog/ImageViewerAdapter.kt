/*
 * Pager adapter that builds one zoomable view for each image URL and chooses the image loader from
 * the tag it was given.
 */
package com.obsalin.dialog.ImageDialog

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.github.chrisbanes.photoview.PhotoView
import com.obsalin.utils.ImageHelper.ImageHelper
import com.obsalin.utils.ImageHelper.ImageSize

class ImageViewerAdapter(val context: Context, private val carouselList: MutableList<String>, dialogTag: String) : PagerAdapter() {

    /**
     * Only the exact value "csSmProfileImage" selects the profile image loader; any other tag,
     * including an empty one, falls back to the demand card loader.
     */
    val dgTag = dialogTag

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageViewLocal = PhotoView(context)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageViewLocal.layoutParams = layoutParams
        imageViewLocal.adjustViewBounds = true

        if (dgTag == "csSmProfileImage")
            ImageHelper().loadCsSmProfileImage(carouselList[position], imageViewLocal, ImageSize.LARGE)
        else
            ImageHelper().loadDemandCardImage(carouselList[position], imageViewLocal, ImageSize.LARGE)


        container.addView(imageViewLocal)
        // The view itself is the page key, which is why isViewFromObject compares by identity and
        // destroyItem casts the key back to View.
        return imageViewLocal
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * With three URLs the pager offers positions 0 to 2; an empty list gives no pages.
     */
    override fun getCount(): Int = carouselList.size

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
