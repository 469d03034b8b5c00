/*
 * Lists several demand card ids for removal in one request; unlike the other classes here, its
 * fields are read-only.
 */
package com.obsalin.model.customer.demand.detail

data class DemandCardRemoveRequest(
    val accessToken: String,
    val demandCardIds: List<String>
)
