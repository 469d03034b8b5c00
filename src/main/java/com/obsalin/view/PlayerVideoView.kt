package com.obsalin.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * The splash screen's video view. Unlike VideoView, which keeps the video's aspect ratio, it fills
 * all the space its layout gives it.
 */
class PlayerVideoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
    }
}
