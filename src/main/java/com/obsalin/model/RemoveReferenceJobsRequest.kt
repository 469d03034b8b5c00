/*
 * Pairs an access token with a photo id; both are required, mutable strings.
 */
package com.obsalin.model

data class RemoveReferenceJobsRequest(
    var accessToken: String,
    var photoId: String
)
