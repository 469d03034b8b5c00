package com.obsalin.model

/**
 * imageIds is the only property starting in lowercase, and its list must not be null.
 */
data class EvaluationRequest(
        var AccessToken     : String,
        var MessageTitle    : String,
        var Message         : String,
        var imageIds        : List<String>,
        var SuggestionCategoryId : String
)
