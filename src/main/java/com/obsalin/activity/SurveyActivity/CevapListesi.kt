/*
 * Gson wrapper that maps the CEVAPLIST array to CevapList items.
 */
package com.obsalin.activity.SurveyActivity

import com.google.gson.annotations.SerializedName

data class CevapListesi (
    @SerializedName("CEVAPLIST")
    var cevapList: List<CevapList>
)
