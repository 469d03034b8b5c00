/*
 * Groups a list of Message entries under one date string.
 */
package com.obsalin.model

data class Messages(
    var date: String,
    var messages: List<Message>
)
