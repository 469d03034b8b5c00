package com.obsalin.model

/**
 * Carries the situation result together with a token pair. MessageType is a bare Int code.
 */
data class ServicemanSituationSearchResponse(
        var Message: String,
        var MessageType: Int,
        var ServicemanCardNumber: String,
        var ServicemanSituation: Int,
        var NextToken: String,
        var RefreshToken: String
)
