package com.obsalin.model

/**
 * The contracts the user still has to approve; an empty list means none.
 */
data class CheckContractsResponse(
    var contracts: MutableList<ContractResult>
)
