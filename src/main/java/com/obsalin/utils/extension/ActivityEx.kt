/*
 * Toast and dialog shortcuts: toast builds an unshown short Toast on the application context, and
 * alertDialog configures an InfoDialog.Builder through a lambda, then calls show on it.
 */
package com.obsalin.utils.extension

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.obsalin.dialog.InfoDialog.InfoDialog

fun Context.toast(text: CharSequence): Toast {
    return Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT)
}

fun Context.showToast(text: CharSequence) {
    toast(text).show()
}

fun Activity.alertDialog(body: (InfoDialog.Builder.() -> InfoDialog.Builder)): InfoDialog.Builder {
    return InfoDialog.Builder(this).body().show()
}
