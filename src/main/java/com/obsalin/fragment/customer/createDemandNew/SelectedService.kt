/*
 * Pairs a chosen service's id with its display title.
 */
package com.obsalin.fragment.customer.createDemandNew

data class SelectedService(
        var id: String,
        var title : String
)
