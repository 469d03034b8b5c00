package com.obsalin.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * A CoordinatorLayout behavior that makes its view a sheet hanging from its top edge. Collapsed,
 * only the sheet's bottom PEEK_HEIGHT_DP (its title bar) shows; expanded, all of it shows. Setting
 * state slides the sheet down or up and then tells the callback.
 */
class TopSheetBehavior : CoordinatorLayout.Behavior<View> {

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** Told while the sheet slides and when it has reached a new state. */
    abstract class TopSheetCallback {
        abstract fun onStateChanged(bottomSheet: View, newState: Int)

        /** slideOffset goes from 0 (collapsed) to 1 (expanded); isOpening tells the direction. */
        abstract fun onSlide(bottomSheet: View, slideOffset: Float, isOpening: Boolean?)
    }

    private var sheet: View? = null
    private var callback: TopSheetCallback? = null
    private var sliding = false

    /** STATE_EXPANDED or STATE_COLLAPSED; setting the other one slides the sheet there. */
    var state: Int = STATE_COLLAPSED
        set(value) {
            if (value == field) return
            field = value
            sheet?.let { slideTo(it, value) }
        }

    fun setTopSheetCallback(callback: TopSheetCallback) {
        this.callback = callback
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        parent.onLayoutChild(child, layoutDirection)
        sheet = child
        // A layout pass during a slide leaves the slide running; otherwise the sheet is put where
        // its state (and its possibly new height) places it.
        if (!sliding) place(child, offsetFor(child, state))
        return true
    }

    /** How far up the sheet is moved in state: 0 expanded, all but the peek collapsed. */
    private fun offsetFor(child: View, state: Int): Float {
        val peek = PEEK_HEIGHT_DP * child.resources.displayMetrics.density
        return if (state == STATE_EXPANDED) 0f else -(child.height - peek).coerceAtLeast(0f)
    }

    /** Moves the sheet up by -offset and clips the part moved above its own top. */
    private fun place(child: View, offset: Float) {
        child.translationY = offset
        child.clipBounds = Rect(0, (-offset).toInt(), child.width, child.height)
    }

    private fun slideTo(child: View, target: Int) {
        val from = child.translationY
        val to = offsetFor(child, target)
        val collapsed = offsetFor(child, STATE_COLLAPSED)
        child.animate().cancel()
        sliding = true
        child.animate()
                .translationY(to)
                .setDuration(SLIDE_DURATION_MS)
                .setUpdateListener { animator ->
                    val offset = from + (to - from) * animator.animatedFraction
                    place(child, offset)
                    val slideOffset = if (collapsed == 0f) 1f else 1f - offset / collapsed
                    callback?.onSlide(child, slideOffset, target == STATE_EXPANDED)
                }
                .withEndAction {
                    sliding = false
                    place(child, offsetFor(child, target))
                    callback?.onStateChanged(child, target)
                }
                .start()
    }

    companion object {
        const val STATE_EXPANDED = 3
        const val STATE_COLLAPSED = 4
        private const val PEEK_HEIGHT_DP = 48
        private const val SLIDE_DURATION_MS = 250L

        /**
         * The TopSheetBehavior of view, which must be a child of a CoordinatorLayout; a view whose
         * layout gives it none gets one.
         */
        @JvmStatic
        fun from(view: View?): TopSheetBehavior {
            val params = view?.layoutParams as? CoordinatorLayout.LayoutParams
                    ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            return params.behavior as? TopSheetBehavior ?: TopSheetBehavior().also { params.behavior = it }
        }
    }
}
