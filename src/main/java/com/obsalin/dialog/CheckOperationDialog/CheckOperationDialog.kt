/*
 * Shows a confirm dialog that cannot be cancelled, with a message, a done button and an optional
 * cancel button, and reports the choice through OnActionListener. onCreate fills the views from
 * the constructor values, then wires both buttons. onClick cancels the dialog before calling
 * onDone or onCancel. setMessageWithTitle can later rewrite the message as a bold title line above
 * the text.
 */
package com.obsalin.dialog.CheckOperationDialog

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import com.obsalin.R
import com.obsalin.utils.StringTools

class CheckOperationDialog(
    context: Context,
    var message: String,
    var doneTitle: String?,
    var cancelTitle: String?,
    private var onActionListenerListener: OnActionListener) : Dialog(context), View.OnClickListener {


    interface OnActionListener {
        fun onDone()
        fun onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_check_operation)
        // Back press and outside touches cannot close it, so the two buttons are the only exits.
        setCancelable(false)


        // Only an exact empty string hides the message. For the cancel button, only null hides it,
        // so an empty cancelTitle still shows an empty button.
        if (message == "") {
            findViewById<TextView>(R.id.tvMessage).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvMessage).text = message
        }
        if (cancelTitle == null) {
            findViewById<RelativeLayout>(R.id.rlCancel).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvCancel).text = cancelTitle
        }


        // A null doneTitle leaves the done button without text.
        findViewById<TextView>(R.id.tvDone).text = doneTitle

        initListeners()
    }

    private fun initListeners() {
        findViewById<RelativeLayout>(R.id.rlDone).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlCancel).setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.rlDone -> {
                cancel()
                onActionListenerListener.onDone()
            }
            R.id.rlCancel -> {
                cancel()
                onActionListenerListener.onCancel()
            }

        }
    }

    //başlığı kalın yazı tipiyle, açıklamayı alt satırda gösterir
    fun setMessageWithTitle(title: String, message: String) {
        // The null check makes the call do nothing when the message view cannot be found.
        if (findViewById<TextView>(R.id.tvMessage) != null) {
            findViewById<TextView>(R.id.tvMessage).visibility = View.VISIBLE
            // The font is loaded from assets again on every call.
            val typefaceTitle: Typeface =
                Typeface.createFromAsset(context!!.assets, "fonts/Roboto-Black.ttf")
            // The text is cleared first, then the title span, a line break and the plain message
            // are appended, so a repeat call replaces the text instead of adding to it.
            findViewById<TextView>(R.id.tvMessage).text = ""

            findViewById<TextView>(R.id.tvMessage).append(
                StringTools.createWithFontSpanable(
                    title,
                    typefaceTitle,
                    null
                )
            )
            findViewById<TextView>(R.id.tvMessage).append("\n")

            findViewById<TextView>(R.id.tvMessage).append(message)
        }
    }
}
