/*
 * Shows a short Snackbar whose own view is made transparent and filled with a custom layout
 * carrying an icon, a message and a "Geri Al" button. The snackbar sits above a bottom gap equal
 * to the theme's action bar height plus 10 px. When it is dismissed, the listener learns through
 * isComplate whether the button was tapped (false) or not (true).
 */
package com.obsalin.utils

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.obsalin.R

fun Fragment.snackBar(view: View, icon:Int, msg:String, listener: SnackListener?) : Unit {
    // Stays true unless the button is tapped, and is read when the snackbar is dismissed for any
    // reason.
    var isComplate: Boolean = true
    val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT)
    val layout = snackbar.view as FrameLayout
    val params = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    )
    params.gravity = Gravity.BOTTOM
    val typedValue  = TypedValue()
    // Used as-is in pixels when the theme does not resolve actionBarSize; activity!! throws if the
    // fragment is detached.
    var actionBarHeight = 100
    if (activity!!.theme.resolveAttribute(
            android.R.attr.actionBarSize, typedValue, true)) {
        actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, resources.displayMetrics)
    }
    params.setMargins(0, 0, 0, actionBarHeight + 10)
    layout.layoutParams = params
    layout.setBackgroundResource(android.R.color.transparent)

    val snackView = layoutInflater.inflate(R.layout.custom_snackbar_back_process, null)
    snackView?.findViewById<ImageView>(R.id.ivImage)?.setImageResource(icon)
    snackView?.findViewById<TextView>(R.id.tvMessage)?.text = msg
    snackView?.findViewById<TextView>(R.id.btnAction)?.let {
        it.text = "Geri Al"
        // With no listener the button keeps its space but is hidden.
        if(listener == null) it.visibility = View.INVISIBLE
        else {
            it.setOnClickListener {
                isComplate = false
                snackbar.dismiss()
            }

            it.visibility = View.VISIBLE
        }
    }
    layout.addView(snackView, 0)
    snackbar.show()

    snackbar.addCallback(object : Snackbar.Callback() {
        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            listener?.onComplate(isComplate)
            super.onDismissed(transientBottomBar, event)
        }
    })
}

/**
 * The same snackbar for callers that pass the fragment: drawable is the icon, text the message.
 */
@JvmName("snackBarOf")
fun snackBar(fragment: Fragment, view: View, drawable: Int, text: String, listener: SnackListener?) =
        fragment.snackBar(view, drawable, text, listener)
