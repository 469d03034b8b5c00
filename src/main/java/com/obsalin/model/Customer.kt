package com.obsalin.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A customer being registered: the body of the customer sign-up, passed between the registration
 * screens and kept in the preferences. Same first fields, in the same order, as Serviceman.
 */
@Parcelize
data class Customer(
    var accessToken: String,
    var email: String,
    @SerializedName("GCMRegistrationId") var gcmRegistrationId: String,
    var deviceTypeDetail: String,
    var deviceTypeId: String,
    var firstName: String,
    var lastName: String,
    @SerializedName("APNSDeviceToken") var apnsDeviceToken: String,
    var allowedToCommunicate: Boolean,
    var password: String,
    var phoneNumber: String,
    var birthDate: String,
    var identityNumber: String,
    var facebookCode: String,
    var campaignCode: String,
    var cityId: String,
    var countyId: String
) : Parcelable
