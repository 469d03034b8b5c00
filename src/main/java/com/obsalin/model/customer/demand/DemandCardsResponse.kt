/*
 * Wraps a list of DemandCard objects; the list itself cannot be null.
 */
package com.obsalin.model.customer.demand

data class DemandCardsResponse(
    var demandCards: List<DemandCard>,
)
