package com.obsalin.model

/**
 * A group of reasons to pick from. id 1: a customer cancelling a demand, 2: a serviceman
 * rejecting one, 4: blocking a serviceman.
 */
data class ActionReasonCategory(
    var id: Int,
    var actionReasonChoices: List<ActionReasonChoice>
)
