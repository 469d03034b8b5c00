/*
 * Profile request flags: callers must set includeComments, while certificates and reference jobs
 * default to false.
 */
package com.obsalin.model

data class ServicemanProfileRequest(
    var accessToken: String,
    var includeComments: Boolean,
    var includeCertificates: Boolean = false,
    var includeReferenceJobs: Boolean = false
)
