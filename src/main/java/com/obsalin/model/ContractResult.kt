/*
 * Pairs a non-null contractId with a Boolean result for that contract.
 */
package com.obsalin.model

data class ContractResult(
    var contractId: String,
    var result: Boolean
)
