package com.obsalin.model.customer.demand.detail

/**
 * IsHaveBillBoard and Note are nullable, so either may be left unset; Servicemans and Photos must
 * be given but may be empty.
 */
data class DemandCardUpdateRequest(val AccessToken: String,
                                   val DemandCardId: String,
                                   val IsHaveBillBoard: Boolean?,
                                   val Note: String?,
                                   val Servicemans: MutableList<String>,
                                   val Photos: MutableList<String>
                            )
