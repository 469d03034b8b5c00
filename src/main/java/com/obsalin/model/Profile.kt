package com.obsalin.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The customer's own profile inside CustomerProfile. status "lnH1Ud6xztg=" is an active account;
 * the location fields are null until the customer has chosen a county.
 */
@Parcelize
data class Profile(
    var status: String,
    var guid: String,
    var email: String?,
    var firstName: String,
    var lastName: String,
    @SerializedName("BirthDate") var birthdate: String?,
    var phone: String?,
    var photoId: String?,
    var unReadMessageCount: Int?,
    var cityName: String?,
    var cityId: String?,
    var countyName: String?,
    var countyId: String?
) : Parcelable
