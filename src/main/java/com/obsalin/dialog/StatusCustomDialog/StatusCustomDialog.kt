/*
 * Shows a modal dialog with an optional icon, title, HTML subtitle and two optional buttons, where
 * each part is hidden when its constructor argument is null (or, for the texts, blank). onCreate
 * sets up the window and then calls initListeners to fill the views. Tapping either button closes
 * the dialog with cancel() before calling the matching OnActionListener method.
 */
package com.obsalin.dialog.StatusCustomDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.obsalin.R

class StatusCustomDialog(context: Context, private var drawableIcon: Int?, private var txtTitle: String?, private var txtSubTitle: String?, private var txtDoneBtn: String?, private var txtCancelBtn: String?, private val onActionListener: OnActionListener) : Dialog(context), View.OnClickListener {

    /**
     * Callbacks fired after the dialog has been cancelled: onDone for the tvDone button and
     * onCancel for the tvCancel button.
     */
    interface OnActionListener {
        fun onDone()
        fun onCancel()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_status_custom)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The attributes are read, dimmed to 0.7 and written back, because changing the copy alone
        // does not update the window.
        val mLayoutParams = window?.attributes
        mLayoutParams?.dimAmount = 0.7f
        window?.attributes = mLayoutParams
        initListeners()
    }

    private fun initListeners() {
        findViewById<TextView>(R.id.tvDone).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)

        // A null icon hides the ImageView; a non-null value is treated as a drawable resource id.
        if (drawableIcon == null) {
            findViewById<ImageView>(R.id.ivIcon).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.ivIcon).setImageDrawable(context.resources.getDrawable(drawableIcon!!))
        }

        if (txtTitle.isNullOrBlank()) {
            findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvTitle).text = txtTitle
        }

        if (txtSubTitle.isNullOrBlank()) {
            findViewById<TextView>(R.id.tvSubTitle).visibility = View.GONE
        } else {
            // The subtitle is parsed as HTML, so markup in the string renders as formatting.
            findViewById<TextView>(R.id.tvSubTitle).text = Html.fromHtml(txtSubTitle)
        }


        // A hidden button cannot be clicked, so with a null or blank label its callback never
        // fires.
        if (txtDoneBtn.isNullOrBlank()) {
            findViewById<TextView>(R.id.tvDone).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvDone).text = txtDoneBtn
        }

        if (txtCancelBtn.isNullOrBlank()) {
            findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvCancel).text = txtCancelBtn
        }

    }


    override fun onClick(v: View?) {
        // A null view or any other id falls through, and nothing happens.
        when (v?.id) {
            R.id.tvDone -> {
                cancel()
                onActionListener.onDone()
            }
            R.id.tvCancel -> {
                cancel()
                onActionListener.onCancel()
            }
        }
    }


}
