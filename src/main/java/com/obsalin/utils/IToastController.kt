/*
 * Contract for showing success, failure, warning and plain message toasts.
 */
package com.obsalin.utils

interface IToastController {
    fun showSuccessToast(message: String)
    fun showFailToast(message: String)
    fun showWarningToast(message: String)
    fun showMessageToast(message: String)
}
