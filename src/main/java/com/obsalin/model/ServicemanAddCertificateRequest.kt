package com.obsalin.model

/**
 * Image is a plain String, so image bytes must be text-encoded before they are set here.
 */
data class ServicemanAddCertificateRequest(var AccessToken: String, var UserGuid: String, var IdentityNumber: String, var Image: String)
