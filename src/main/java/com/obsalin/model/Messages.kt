package com.obsalin.model

/**
 * Groups a list of messages under a single Date string.
 */
data class Messages(
    var Date: String,
    var Messages: List<Message>
)
