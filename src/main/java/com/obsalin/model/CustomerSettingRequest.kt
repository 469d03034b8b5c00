/*
 * Holds an access token and two nullable flags; requestSmsPermission, unlike the others, cannot be
 * reassigned.
 */
package com.obsalin.model

data class CustomerSettingRequest (
    var accessToken:String,
    var phoneVisibility:Boolean?,
    val requestSmsPermission: Boolean?
        )
