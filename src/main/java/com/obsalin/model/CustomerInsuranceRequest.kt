package com.obsalin.model

/**
 * All three ids are non-null strings and are required at construction.
 */
data class CustomerInsuranceRequest (var AccessToken:String, var ServiceId:String, var DemandCardId:String)
