package com.obsalin.model

/**
 * IncludeComments must always be passed. Certificates and reference jobs default to false unless
 * requested.
 */
data class ServicemanProfileRequest(
    var AccessToken: String,
    var IncludeComments: Boolean,
    var IncludeCertificates: Boolean = false,
    var IncludeReferenceJobs: Boolean = false
)
