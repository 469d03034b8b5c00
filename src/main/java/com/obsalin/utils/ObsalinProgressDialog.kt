package com.obsalin.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.obsalin.R

/**
 * The app's one progress indicator: a dialog with a spinning progress view over the screen whose
 * context is passed. Repeated shows keep a single dialog, and hiding when nothing is shown does
 * nothing.
 */
class ObsalinProgressDialog private constructor() {
    private var dialog: Dialog? = null
    private var owner: Context? = null

    /**
     * Shows the indicator over context's screen. A null context, or a finishing activity, shows
     * nothing. A dialog left on another screen is closed first.
     */
    fun showProgress(context: Context?) {
        if (context == null || (context is Activity && context.isFinishing)) return
        if (dialog?.isShowing == true && owner === context) return
        hideProgress()
        val progress = Dialog(context)
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progress.setContentView(R.layout.obsalin_progress_dialog)
        progress.setCancelable(false)
        progress.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progress.show()
        dialog = progress
        owner = context
    }

    /** Closes the indicator if it is shown. */
    fun hideProgress() {
        try {
            dialog?.dismiss()
        } catch (e: IllegalArgumentException) {
            // The window of a destroyed screen is already gone.
        }
        dialog = null
        owner = null
    }

    companion object {
        private val instance = ObsalinProgressDialog()

        fun getInstance(): ObsalinProgressDialog = instance
    }
}
