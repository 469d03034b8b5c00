/*
 * Pages through a list of image URLs, creating one square image view per page and loading its
 * image with ImageHelper. The page view itself is the key object returned by instantiateItem,
 * which isViewFromObject compares by equality and destroyItem removes from the container. Taps on
 * a page reach the listener set through onClick only when isPreview is true.
 */
package com.obsalin.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.obsalin.utils.ImageHelper.ImageHelper
import com.obsalin.view.ImageGridViewer.SquareImageView

class ImageCarouselAdapter(val context: Context, private val carouselList: MutableList<String>, private val isPreview: Boolean= false) : PagerAdapter() {

    /**
     * Stays null until onClick is called, so earlier taps do nothing.
     */
    private var listener: ((Int) -> Unit)? = null

    fun onClick(function: (Int) -> Unit) {
        this.listener = function
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return this.carouselList.count()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val image = SquareImageView(context)

        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        image.adjustViewBounds = true

        ImageHelper().loadDemandCardImage(carouselList[position], image)

        if(isPreview) {
            image.setOnClickListener{
                listener?.invoke(position)
            }
        }
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

}
