package com.obsalin.model

/**
 * Messages holds the groups, each with its own Date and list.
 */
data class MessagesResponse(
    var  Messages: List<Messages>,
    var  RequestStatusId: Int,
    var  HaveInsurance: Int
)
