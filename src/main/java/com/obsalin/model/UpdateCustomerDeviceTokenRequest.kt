/*
 * Bundles a customer's access token, device type and detail, and both push identifiers.
 */
package com.obsalin.model

import com.google.gson.annotations.SerializedName

/**
 * The two annotated fields serialize under these exact JSON keys whatever naming policy Gson uses.
 */
data class UpdateCustomerDeviceTokenRequest(
    var accessToken: String,
    var deviceTypeId: String,
    var deviceTypeDetail: String,
    @SerializedName("GCMRegistrationId") var gcmRegistrationId: String,
    @SerializedName("APNSDeviceToken") var apnsDeviceToken: String
)
