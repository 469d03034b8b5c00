/*
 * Holds a photo id, a message and an integer message type.
 */
package com.obsalin.model.customer.demand

data class UpdateDemandPhotoResponse(
    var photoId: String,
    var message: String,
    var messageType: Int)
