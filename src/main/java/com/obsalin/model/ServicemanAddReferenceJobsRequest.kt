package com.obsalin.model

/**
 * MessageId defaults to null and may be omitted; the other three fields are required.
 */
data class ServicemanAddReferenceJobsRequest(var AccessToken: String, var Photo: String, var ReferenceJobStatusId: Int, var MessageId: String? = null)
