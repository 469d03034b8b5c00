package com.obsalin.fragment.serviceman.billboard.BillboardDetailContainer

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * A Scroller that ignores the duration ViewPager asks for and always scrolls for its own
 * duration, so a page change takes the same time however far it goes. The duration is the
 * platform's default (250 ms) until setDuration changes it.
 */
class FixedSpeedScroller : Scroller {
    private var fixedDuration = DEFAULT_DURATION

    constructor(context: Context) : super(context)

    constructor(context: Context, interpolator: Interpolator) : super(context, interpolator)

    fun setDuration(duration: Int) {
        fixedDuration = duration
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, fixedDuration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, fixedDuration)
    }

    companion object {
        private const val DEFAULT_DURATION = 250
    }
}
