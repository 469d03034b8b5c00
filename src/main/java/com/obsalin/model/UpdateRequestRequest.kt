/*
 * Carries an access token, an id, a status id, chosen reason ids and a free-text comment.
 */
package com.obsalin.model

data class UpdateRequestRequest(
    var accessToken: String,
    var id: String,
    var statusId: String,
    var actionReasonChoiceIds: List<String>,
    var otherReasonComment: String
)
