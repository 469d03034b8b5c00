/*
 * Date-grouped messages plus integer request status and insurance values.
 */
package com.obsalin.model

data class MessagesResponse(
    var  messages: List<Messages>,
    var  requestStatusId: Int,
    var  haveInsurance: Int
)
