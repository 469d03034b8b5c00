package com.obsalin.utils

import android.content.Context

/**
 * Uses logical density and returns an unrounded Float, unlike Utils.dpToPx.
 */
fun Context.dpToPx(dp:Int): Float {
    return (dp * resources.displayMetrics.density)
}

/** The same as context.dpToPx(dp), for callers that pass the context. */
@JvmName("dpToPxOf")
fun dpToPx(context: Context, dp: Int): Float = context.dpToPx(dp)

fun Context.pxToDp(px:Float) : Float {
    return (px / resources.displayMetrics.density)
}
