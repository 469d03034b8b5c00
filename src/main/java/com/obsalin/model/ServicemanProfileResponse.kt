package com.obsalin.model

/**
 * Every property is non-null and has no default, so all twelve must be given; data-class equality
 * compares them all, lists included.
 */
data class ServicemanProfileResponse(var Status : String,
                                     var Profile : GetServicemanProfile,
                                     var Counties : List<String>,
                                     var Services : List<String>,
                                     var CardNumber : String,
                                     var CityId    : String,
                                     var CityName : String,
                                     var Settings        : Settings,
                                     var Comments        : List<Comment>,
                                     var Certificates    : List<Certificate>,
                                     var ReferenceJobs   : List<ReferenceJobs>,
                                     var UnReadNotificationCount         : Int)
