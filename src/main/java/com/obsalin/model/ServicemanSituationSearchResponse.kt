/*
 * Holds a message with its type code, a card number, a situation code and two tokens.
 */
package com.obsalin.model

data class ServicemanSituationSearchResponse(
        var message: String,
        var messageType: Int,
        var servicemanCardNumber: String,
        var servicemanSituation: Int,
        var nextToken: String,
        var refreshToken: String
)
