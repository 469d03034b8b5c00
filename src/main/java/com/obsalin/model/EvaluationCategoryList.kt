/*
 * Describes a single category entry: a string id and its category name.
 */
package com.obsalin.model

data class EvaluationCategoryList(
        var id : String,
        var categoryName : String
)
