/*
 * Mutable holder of dialog settings: two enable flags and several text fields, all defaulting to
 * false or empty.
 */
package com.obsalin.helper

data class DynamicDialog(
    var isEnableCs: Boolean = false,
    var isEnableSm: Boolean = false,
    var dialogId: String = "",
    var dialogUrl: String = "",
    var dialogTitle: String = "",
    var pageTitle: String = "",
    var positiveButton: String = "",
    var CertificateExpDate: String = ""
)
