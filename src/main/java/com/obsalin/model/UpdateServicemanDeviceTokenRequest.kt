package com.obsalin.model

/**
 * Same fields as the customer request, yet the two types aren't interchangeable.
 */
data class UpdateServicemanDeviceTokenRequest(
    var AccessToken: String,
    var DeviceTypeId: String,
    var DeviceTypeDetail: String,
    var GCMRegistrationId: String,
    var APNSDeviceToken: String
)
