/*
 * Groups an access token, user GUID, identity number and image as four required non-null strings.
 */
package com.obsalin.model

data class ServicemanAddCertificateRequest(var accessToken: String, var userGuid: String, var identityNumber: String, var image: String)
