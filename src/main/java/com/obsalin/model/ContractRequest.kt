package com.obsalin.model

/**
 * ContractId may be null, while the token and UserGuid are required.
 */
data class ContractRequest(
    var AccessToken: String,
    var UserGuid: String,
    var ContractId: String?
)
