package com.obsalin.model.servicemanModel.message

/**
 * Fields are var, so instances can change after creation; IsShowPopUp is an Int.
 */
data class ServicemanReferenceDialog(
    var Message: String,
    var MessageType: Int,
    var IsShowPopUp: Int,
)
