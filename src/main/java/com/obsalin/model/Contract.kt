package com.obsalin.model

/**
 * A contract text to show and approve. contractName is compared with the titles in Constant;
 * contractContent is HTML.
 */
data class Contract(
    var contractId: String?,
    var contractName: String,
    var contractContent: String?
)
