/*
 * Carries an access token and a demand card id together as one request value.
 */
package com.obsalin.model.servicemanModel.billboard.demandDetail

data class ServicemanDemandDetailRequest(
    val accessToken: String,
    val demandCardId: String
)
