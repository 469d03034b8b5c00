/*
 * Carries an access token and the demand card ids to remove.
 */
package com.obsalin.model.servicemanModel.requestnew

data class RemoveServicemanDemandRequest(
    var accessToken: String,
    var demandCardIds: List<String>
)
