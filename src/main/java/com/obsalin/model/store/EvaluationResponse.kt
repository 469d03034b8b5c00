/*
 * Holds a reference number, message text and integer message type.
 */
package com.obsalin.model.store

data class EvaluationResponse(
    var referenceNumber : String,
    var message : String,
    var messageType : Int
)
