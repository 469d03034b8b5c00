/*
 * Parcelable account record for a serviceman; with Gson, two push-token fields use the JSON keys
 * in their SerializedName annotations.
 */
package com.obsalin.model

import com.google.gson.annotations.SerializedName

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Only password is declared nullable; all other fields need values at construction.
 */
@Parcelize
data class Serviceman(
    var accessToken:String,
    var email:String,
    @SerializedName("GCMRegistrationId") var gcmRegistrationId:String,
    var deviceTypeDetail:String,
    var deviceTypeId:String,
    var firstName:String,
    var lastName:String,
    @SerializedName("APNSDeviceToken") var apnsDeviceToken:String,
    var allowedToCommunicate:Boolean,
    var password:String?,
    var phoneNumber:String,
    var birthDate:String,
    var identityNumber:String,
    var cityId:String,
    var countyId:String,
    var districtId:String,
    var serviceIds:List<String>,
    var facebookCode:String
):Parcelable
