/*
 * Callback receiving false when the snackbar's action was tapped, otherwise true.
 */
package com.obsalin.utils

interface SnackListener {
    fun onComplate(complated:Boolean)
}
