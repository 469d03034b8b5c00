/*
 * Carries one serviceman profile reply as mutable, non-null fields, from the status string and
 * profile through settings, comments, certificates and reference jobs to an unread notification
 * count.
 */
package com.obsalin.model

/**
 * Equality, hashCode and copy cover all twelve properties, and cityId is kept as a String.
 */
data class ServicemanProfileResponse(var status : String,
                                     var profile : GetServicemanProfile,
                                     var counties : List<String>,
                                     var services : List<String>,
                                     var cardNumber : String,
                                     var cityId    : String,
                                     var cityName : String,
                                     var settings        : Settings,
                                     var comments        : List<Comment>,
                                     var certificates    : List<Certificate>,
                                     var referenceJobs   : List<ReferenceJobs>,
                                     var unReadNotificationCount         : Int)
