package com.obsalin.model

/**
 * Every field, StatusCode included, is a non-nullable String.
 */
data class ServicemanUpdateCertificateStatus(
        var AccessToken: String,
        var UserGuid: String,
        var CertificateId: String,
        var StatusCode: String
)
