/*
 * Holds dialog text with integer type and pop-up values, all mutable.
 */
package com.obsalin.model.servicemanModel.message

data class ServicemanReferenceDialog(
    var message: String,
    var messageType: Int,
    var isShowPopUp: Int,
)
