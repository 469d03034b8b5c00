/*
 * Wraps a list of Certificate values in one reassignable property.
 */
package com.obsalin.model

data class ServicemanGetCertificatesResponse(var certificates: List<Certificate>)
