/*
 * Wraps the list of UstaSoruCevap entries that Gson reads from the USTASORUCEVAP key.
 */
package com.obsalin.activity.SurveyActivity

import com.google.gson.annotations.SerializedName

data class UstaSoruCevapListesi(
    @SerializedName("USTASORUCEVAP")
    var ustaSoruCevap: List<UstaSoruCevap>
)
