package com.obsalin.model.store

/**
 * Plain data holder. Unlike the other store models it is not Parcelable.
 */
data class EvaluationResponse(
    var ReferenceNumber : String,
    var Message : String,
    var MessageType : Int
)
