/*
 * Pixel and dp conversions and a screen size lookup, all read from the context's display metrics.
 */
package com.obsalin.utils

import android.content.Context
import android.util.DisplayMetrics

class Utils {
    companion object {
        fun dpToPx(context: Context, dp: Int): Int {
            return Math.round(dp * getPixelScaleFactor(context))
        }

        fun pxToDp(context: Context, px: Int): Int {
            return Math.round(px / getPixelScaleFactor(context))
        }

        /**
         * Built from the horizontal physical dpi, not density: xdpi 320 gives 2.0, so dpToPx(10)
         * returns 20 and pxToDp(20) returns 10, both rounded.
         */
        private fun getPixelScaleFactor(context: Context): Float {
            return context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT
        }

        fun getWidthHeight(context: Context): PhoneWidhtHeight {
            val displayMetrics: DisplayMetrics = context.resources.displayMetrics
            val height = displayMetrics.heightPixels
            val width = displayMetrics.widthPixels

            return PhoneWidhtHeight(
                width,
                height
            )
        }
    }
}
