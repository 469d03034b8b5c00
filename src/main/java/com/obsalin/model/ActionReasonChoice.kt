package com.obsalin.model

/**
 * One reason of an ActionReasonCategory; the last one of a list is "other", with free text.
 */
data class ActionReasonChoice(
    var id: String,
    var actionReasonName: String
)
