/*
 * Holds the values for a request that updates one demand card.
 */
package com.obsalin.model.customer.demand.detail

/**
 * The billboard flag and note are nullable, and both lists are mutable and kept as the references
 * passed in.
 */
data class DemandCardUpdateRequest(val accessToken: String,
                                   val demandCardId: String,
                                   val isHaveBillBoard: Boolean?,
                                   val note: String?,
                                   val servicemans: MutableList<String>,
                                   val photos: MutableList<String>
                            )
