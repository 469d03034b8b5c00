package com.obsalin.model

/**
 * IncludeReferenceJobs defaults to false, so callers may omit it.
 */
data class GetServicemanRequestNew(
    var AccessToken: String,
    var Id: String?,
    var IncludeComments: Boolean,
    var IncludeCertificates: Boolean,
    var IncludeReferenceJobs: Boolean = false
)
