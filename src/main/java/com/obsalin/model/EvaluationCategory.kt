/*
 * Wraps a nullable list of categories under the Gson key categoryList.
 */
package com.obsalin.model

import com.google.gson.annotations.SerializedName

data class EvaluationCategory (
        @SerializedName("categoryList") var categoryList : List<EvaluationCategoryList>?
)
