/*
 * Lets ImageView measure as usual, then replaces the measured height with the measured width, so
 * every instance comes out square.
 */
package com.obsalin.view.ImageGridViewer

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView whose height always equals its measured width.
 */
class SquareImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // This must come after super.onMeasure, which sets measuredWidth; the parent's height spec
        // is thus ignored.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
