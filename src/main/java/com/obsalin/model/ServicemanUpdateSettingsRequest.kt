package com.obsalin.model

/**
 * Each setting is nullable, so any one of the three can be left unset on its own.
 */
data class ServicemanUpdateSettingsRequest(
        var AccessToken: String,
        var Availability: Boolean?,
        var PhoneVisibility: Boolean?,
        var RequestSmsPermission: Boolean?
)
