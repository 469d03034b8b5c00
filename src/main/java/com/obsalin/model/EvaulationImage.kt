/*
 * Links a photo id to a message text and an integer message type.
 */
package com.obsalin.model

data class EvaulationImage(
        var photoId : String,
        var message : String,
        var messageType : Int
)
