package com.obsalin.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager as tall as it is wide.
 */
class SquareViewPager @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is given for both sides, so the pages are measured square too.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
