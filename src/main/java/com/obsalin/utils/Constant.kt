/*
 * Shared app-wide constants held in a companion object: indicator event names, an access token, a
 * Firebase integration key, agreement titles, and the splash duration of 5 * 1000L = 5000 ms.
 */
package com.obsalin.utils

class Constant {

    companion object {
        val accessToken = "YOUR_ACCESS_TOKEN"
        val EVENT_HIDE_INDICATOR = "EVENT_HIDE_INDICATOR"
        val EVENT_SHOW_INDICATOR = "EVENT_SHOW_INDICATOR"
        val FIRST_DURATION_OF_SPLASH = (5 * 1000L)
        val FIREBASE_APP_INTEGRATION_KEY =
            "YOUR_FIREBASE_APP_INTEGRATION_KEY"

        val CUSTOMER_SIGNUP_AGREEMENT = "Müşteri Üyelik Sözleşmesi"
        val SERVICEMAN_SIGNUP_AGREEMENT = "Usta Üyelik Sözleşmesi"
        val KVK_AGREEMENT = "Kvk Koçtaş Açık Rıza Metni Obsalin Üyeliği"
        val PERSONAL_DATA_AGREEMENT = "Koçtaş Kişisel Verilerin İşlenmesi Aydınlatma Metni"
    }

}
