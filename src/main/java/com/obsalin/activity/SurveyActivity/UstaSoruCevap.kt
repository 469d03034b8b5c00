/*
 * Gson model of one question with its number, text and answer list; cevapID has no JSON key and
 * stays null until code sets it.
 */
package com.obsalin.activity.SurveyActivity

import com.google.gson.annotations.SerializedName

data class UstaSoruCevap(
    @SerializedName("SORUNO")
    var soruNo: Int,
    @SerializedName("SORU")
    var soru: String,
    @SerializedName("CEVAPLISTESI")
    var cevapListesi: CevapListesi
) {
    var cevapID: String? = null
}
