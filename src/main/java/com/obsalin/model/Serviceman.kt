package com.obsalin.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Only Password may be null. Parcelize writes every field, AccessToken and Password included, into
 * the parcel.
 */
@Parcelize
data class Serviceman(
    var AccessToken:String,
    var Email:String,
    var GCMRegistrationId:String,
    var DeviceTypeDetail:String,
    var DeviceTypeId:String,
    var FirstName:String,
    var LastName:String,
    var APNSDeviceToken:String,
    var AllowedToCommunicate:Boolean,
    var Password:String?,
    var PhoneNumber:String,
    var BirthDate:String,
    var IdentityNumber:String,
    var CityId:String,
    var CountyId:String,
    var DistrictId:String,
    var ServiceIds:List<String>,
    var FacebookCode:String
):Parcelable
