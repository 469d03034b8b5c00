/*
 * Mirrors the customer device token request field for field, with the same JSON keys.
 */
package com.obsalin.model

import com.google.gson.annotations.SerializedName

/**
 * All properties are mutable and non-null, so every value, including both push identifiers, must
 * be supplied.
 */
data class UpdateServicemanDeviceTokenRequest(
    var accessToken: String,
    var deviceTypeId: String,
    var deviceTypeDetail: String,
    @SerializedName("GCMRegistrationId") var gcmRegistrationId: String,
    @SerializedName("APNSDeviceToken") var apnsDeviceToken: String
)
