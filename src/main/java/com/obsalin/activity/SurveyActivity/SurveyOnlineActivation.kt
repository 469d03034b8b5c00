/*
 * Gson model of the reply to a survey online activation call: a message, an integer message type
 * and a Result payload, each read from its JSON key.
 */
package com.obsalin.activity.SurveyActivity

import com.google.gson.annotations.SerializedName

data class SurveyOnlineActivation(
        @SerializedName("Message")
    var message: String,
        @SerializedName("MessageType")
    var messageType: Int,
        @SerializedName("Result")
    var result: Result
)
