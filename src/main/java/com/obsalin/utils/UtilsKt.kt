package com.obsalin.utils

import android.content.Context

/**
 * Uses logical density and returns an unrounded Float, unlike Utils.dpToPx.
 */
fun Context.dpToPx(dp:Int): Float {
    return (dp * resources.displayMetrics.density)
}

fun Context.pxToDp(px:Float) : Float {
    return (px / resources.displayMetrics.density)
}
