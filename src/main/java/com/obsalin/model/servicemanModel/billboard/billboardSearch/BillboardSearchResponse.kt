/*
 * Search result nesting: each entry wraps its own list of BillboardDemand groups.
 */
package com.obsalin.model.servicemanModel.billboard.billboardSearch

data class BillboardSearchResponse(
    var serviceGroups:MutableList<BillboardDemandsOfDemand>
)
