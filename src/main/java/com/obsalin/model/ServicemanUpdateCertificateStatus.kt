/*
 * Groups an access token with user, certificate and status identifiers, all as strings.
 */
package com.obsalin.model

data class ServicemanUpdateCertificateStatus(
        var accessToken: String,
        var userGuid: String,
        var certificateId: String,
        var statusCode: String
)
