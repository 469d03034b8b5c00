/*
 * Carries an access token and three Boolean settings, each of which may be null.
 */
package com.obsalin.model

data class ServicemanUpdateSettingsRequest(
        var accessToken: String,
        var availability: Boolean?,
        var phoneVisibility: Boolean?,
        var requestSmsPermission: Boolean?
)
