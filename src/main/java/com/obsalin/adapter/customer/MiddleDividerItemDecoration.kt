package com.obsalin.adapter.customer

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the theme's list divider between the cells of a grid: a line under every row but the
 * last and a line right of every column but the last, so the outer edges stay open. The lines
 * lie on the cells' inner edges and take no extra space.
 */
class MiddleDividerItemDecoration(context: Context, private val orientation: Int) : RecyclerView.ItemDecoration() {
    private val divider: Drawable?

    init {
        val attributes = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
        divider = attributes.getDrawable(0)
        attributes.recycle()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = divider ?: return
        if (orientation != ALL) return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val itemCount = parent.adapter?.itemCount ?: 0
        val lastRowStart = itemCount - 1 - (itemCount - 1) % spanCount
        val thickness = maxOf(drawable.intrinsicHeight, 1)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            if (position < lastRowStart) {
                drawable.setBounds(child.left, child.bottom - thickness, child.right, child.bottom)
                drawable.draw(c)
            }
            if (position % spanCount != spanCount - 1 && position != itemCount - 1) {
                drawable.setBounds(child.right - thickness, child.top, child.right, child.bottom)
                drawable.draw(c)
            }
        }
    }

    companion object {
        /** Dividers between both the rows and the columns. */
        const val ALL = 2
    }
}
