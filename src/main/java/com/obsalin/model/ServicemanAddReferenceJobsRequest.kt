/*
 * Bundles a token, photo and Int status id; messageId is nullable and defaults to null when
 * omitted.
 */
package com.obsalin.model

data class ServicemanAddReferenceJobsRequest(var accessToken: String, var photo: String, var referenceJobStatusId: Int, var messageId: String? = null)
