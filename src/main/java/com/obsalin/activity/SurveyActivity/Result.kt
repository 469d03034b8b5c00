/*
 * Gson model of a service result, where the nullable strings and the question list may be absent
 * but hizmetId, sonuc and durum are non-null Ints.
 */
package com.obsalin.activity.SurveyActivity

import com.google.gson.annotations.SerializedName

data class Result (
    @SerializedName("HIZMETID")
    var hizmetId: Int,
    @SerializedName("HIZMETADI")
    var hizmetAdi: String?=null,
    @SerializedName("ANKETSONUC")
    var anketSonuc: String?=null,
    @SerializedName("USTASORUCEVAP")
    var ustaSoruCevapListesi: UstaSoruCevapListesi?=null,
    @SerializedName("SONUC")
    var sonuc: Int,
    @SerializedName("DURUM")
    var durum: Int,
    @SerializedName("ACIKLAMA")
    var aciklama: String?=null
)
