/*
 * Pairs an access token with a user GUID, both required non-null strings.
 */
package com.obsalin.model

data class ServicemanGetCertificatesRequest(var accessToken: String, var userGuid: String)
