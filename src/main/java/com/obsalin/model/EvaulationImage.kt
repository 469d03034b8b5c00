package com.obsalin.model

/**
 * MessageType is a plain Int, and this class enforces no range on it.
 */
data class EvaulationImage(
        var PhotoId : String,
        var Message : String,
        var MessageType : Int
)
