package com.obsalin.model.servicemanModel.message

/**
 * OtherReasonComment is non-nullable, so every request must carry a value for it.
 */
data class ServicemanRejectDemandRequest(
    val AccessToken: String,
    val DemandCardId: String,
    val ActionReasonChoiceIds: List<String>,
    val OtherReasonComment: String,
)
