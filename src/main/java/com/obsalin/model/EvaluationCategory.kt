package com.obsalin.model

/**
 * A null categoryList is a different state from an empty one, so callers must handle both.
 */
data class EvaluationCategory (
        var categoryList : List<EvaluationCategoryList>?
)
