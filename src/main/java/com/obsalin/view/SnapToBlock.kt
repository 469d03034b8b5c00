/*
 * Both snap paths pick a block-start position: RecyclerView calls findSnapView when a scroll
 * settles and findTargetSnapPosition on a fling. calculateDistanceToFinalSnap then turns the
 * chosen view into the scroll that brings its start to the padded start edge. Only
 * LinearLayoutManager lists snap; other managers get no snap view or target.
 */
package com.obsalin.view

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Snaps a LinearLayoutManager list in blocks of blockSize items: when scrolling stops, the first
 * item of the nearest block lines up with the list's start, and a fling moves one block forward or
 * back.
 */
class SnapToBlock(private val blockSize: Int) : SnapHelper() {

    /**
     * The axis follows the layout manager, so one code path serves horizontal and vertical lists.
     */
    private fun helperFor(layoutManager: RecyclerView.LayoutManager): OrientationHelper =
            if (layoutManager.canScrollHorizontally()) OrientationHelper.createHorizontalHelper(layoutManager)
            else OrientationHelper.createVerticalHelper(layoutManager)

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        // This is the gap from the view's decorated start (margins and decorations included) to
        // the start padding; a positive value scrolls forward.
        val distance = helperFor(layoutManager).let { it.getDecoratedStart(targetView) - it.startAfterPadding }
        return if (layoutManager.canScrollHorizontally()) intArrayOf(distance, 0) else intArrayOf(0, distance)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val linearLayoutManager = layoutManager as? LinearLayoutManager ?: return null
        val first = linearLayoutManager.findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return null
        // A first item scrolled more than halfway off counts as passed.
        val helper = helperFor(layoutManager)
        val firstView = layoutManager.findViewByPosition(first) ?: return null
        // For example, with a 100px item whose end lies 40px past the start padding, 40 < 50, so
        // the next item's position is used.
        val passed = helper.getDecoratedEnd(firstView) - helper.startAfterPadding < helper.getDecoratedMeasurement(firstView) / 2
        val position = if (passed) first + 1 else first
        // This rounds to the nearest multiple of blockSize, capped at the last item. With
        // blockSize 3, position 4 gives 1.33, which rounds to 1, so the block starts at 3;
        // position 5 gives 1.67, which rounds to 2, so it starts at 6.
        val blockStart = min((position / blockSize.toFloat()).roundToInt() * blockSize, layoutManager.itemCount - 1)
        // If the block start isn't laid out, the first visible item is snapped instead.
        return layoutManager.findViewByPosition(blockStart) ?: firstView
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val linearLayoutManager = layoutManager as? LinearLayoutManager ?: return RecyclerView.NO_POSITION
        val first = linearLayoutManager.findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return RecyclerView.NO_POSITION
        // Only positive velocity along the scrolling axis counts as forward; zero goes back.
        val forward = if (layoutManager.canScrollHorizontally()) velocityX > 0 else velocityY > 0
        // For example, first 7 with blockSize 3 floors to 6; a forward fling then targets 9
        // (capped at the last item), and a backward fling targets 6.
        val blockStart = first - first % blockSize
        return if (forward) min(blockStart + blockSize, layoutManager.itemCount - 1) else blockStart
    }
}
