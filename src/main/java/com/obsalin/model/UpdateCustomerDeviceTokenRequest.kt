package com.obsalin.model

/**
 * Every field is non-null, so GCM and APNS tokens both need a value.
 */
data class UpdateCustomerDeviceTokenRequest(
    var AccessToken: String,
    var DeviceTypeId: String,
    var DeviceTypeDetail: String,
    var GCMRegistrationId: String,
    var APNSDeviceToken: String
)
