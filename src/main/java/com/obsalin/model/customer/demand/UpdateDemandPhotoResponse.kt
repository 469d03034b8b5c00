package com.obsalin.model.customer.demand

/**
 * MessageType is a raw Int; PhotoId and Message are typed non-null.
 */
data class UpdateDemandPhotoResponse(
    var PhotoId: String,
    var Message: String,
    var MessageType: Int)
