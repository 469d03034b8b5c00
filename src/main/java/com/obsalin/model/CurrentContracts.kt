/*
 * Wraps a non-null list of Contract values under the currentContracts property.
 */
package com.obsalin.model

data class CurrentContracts(
    var currentContracts: List<Contract>
)
