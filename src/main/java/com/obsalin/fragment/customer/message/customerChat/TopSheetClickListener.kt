/*
 * Switches a top sheet between two states on each click and leaves it unchanged in any other
 * state.
 */
package com.obsalin.fragment.customer.message.customerChat

import android.view.View

import com.obsalin.view.TopSheetBehavior

internal class TopSheetClickListener(private val topSheetBehavior: TopSheetBehavior) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Toggle between expanded (3) and collapsed (4)
        when (topSheetBehavior.state) {
            4 -> topSheetBehavior.state = 3
            3 -> topSheetBehavior.state = 4
        }
    }
}
