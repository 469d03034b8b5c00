/*
 * Bundles an access token, an optional id and include flags; reference jobs default to off.
 */
package com.obsalin.model

data class GetServicemanRequestNew(
    var accessToken: String,
    var id: String?,
    var includeComments: Boolean,
    var includeCertificates: Boolean,
    var includeReferenceJobs: Boolean = false
)
