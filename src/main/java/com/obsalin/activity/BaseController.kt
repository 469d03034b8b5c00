/*
 * Wraps a context and routes toast, message-dialog and progress-indicator calls through it. Every
 * toast method dereferences the context with !!, so it must stay non-null while they are used.
 */
package com.obsalin.activity

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import com.obsalin.AppcentApplication
import com.obsalin.utils.IToastController
import es.dmoral.toasty.Toasty

/**
 * Holds a context and shows toasts, dialogs and the progress indicator.
 */
open class BaseController(context: Context) : IToastController {
    /**
     * @return a context
     */
    @get:JvmName("contextValue")
    var context: Context? = null
        /**
         * The JvmName on the getter keeps it from clashing on the JVM with the explicit
         * getContext() below. Only this class and its subclasses can replace the context.
         */
        protected set

    init {
        this.context = context
    }

    /** Getter form of context, for the callers that use it. */
    fun getContext() = context

    /**
     * show success toast
     */
    override fun showSuccessToast(message: String) {
        Toasty.success(context!!, message).show()
    }

    /**
     * show fail toast
     */
    override fun showFailToast(message: String) {
        Toasty.error(context!!, message).show()
    }

    /**
     * show message toast
     */
    override fun showMessageToast(message: String) {
        Toasty.normal(context!!, message).show()
    }

    override fun showWarningToast(message: String) {
        Toasty.warning(context!!, message).show()
    }

    fun showProgressBar() {
        // Any exception from showProgress is caught and dropped, so callers never see a failure to
        // show the indicator.
        try {
            AppcentApplication.progressDialog.showProgress(context)
        } catch (e: Exception) {

        }
    }

    fun hideProgressBar() {

        AppcentApplication.progressDialog.hideProgress()
    }

    fun showMessageDialog(title: String, message: String) {
        val dialog: AlertDialog
        val builder: AlertDialog.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = AlertDialog.Builder(context)
        } else {
            builder = AlertDialog.Builder(context)
        }
        // The single button has an empty handler, so pressing it just closes the dialog.
        dialog = builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton("TAMAM") { _, _ -> }
            .show()
    }

}
