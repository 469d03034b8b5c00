/*
 * Gson model pairing a CEVAPID key with its CEVAP text.
 */
package com.obsalin.activity.SurveyActivity

import com.google.gson.annotations.SerializedName

data class CevapList (
    @SerializedName("CEVAPID")
    var cevapId: String,
    @SerializedName("CEVAP")
    var cevap: String
)
