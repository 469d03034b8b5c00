package com.obsalin.model

import com.google.gson.annotations.SerializedName

/**
 * imageIds is the only wire key starting in lowercase, and its list must not be null.
 */
data class EvaluationRequest(
        var accessToken     : String,
        var messageTitle    : String,
        var message         : String,
        @SerializedName("imageIds") var imageIds        : List<String>,
        var suggestionCategoryId : String
)
