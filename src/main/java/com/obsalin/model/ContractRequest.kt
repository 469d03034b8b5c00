/*
 * Bundles accessToken and userGuid with a contractId that may be null.
 */
package com.obsalin.model

data class ContractRequest(
    var accessToken: String,
    var userGuid: String,
    var contractId: String?
)
