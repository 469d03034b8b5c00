package com.obsalin.dialog.DemandCardStatusDialog

/**
 * İlan iptal modeli
 * @property actionReasonChoiceIds Seçilen sebep ID listesi
 * @property otherReasonComment Diğer iptal nedeni açıklaması
 */
data class DemandCardCancelModel(var actionReasonChoiceIds: List<String>, var otherReasonComment: String)
