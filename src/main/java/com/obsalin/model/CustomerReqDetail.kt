package com.obsalin.model

/**
 * Wire names are the capitalized property names. Every field is non-null, so an instance needs
 * all of them, including a Messages list (empty when there are none).
 */
data class CustomerReqDetail(
    var id: Int,
    var servicemanFirstName: String,
    var servicemanLastName: String,
    var statusId: Int,
    var messageCount: Int,
    var isServicemanBlock: Boolean,
    var servicemanRatingScore: String,
    var ratingScore: Int,
    var servicemanId: Int,
    var haveInsurance: Int,
    var requestDescription: String,
    var certificateNo: String,
    var regDate: String,
    var address: String,
    var customerId: Int,
    var updateOwner: String,
    var messages: List<Message>,
    var unReadMessageCount: Int,
    var requestServiceId: Int,
    var servicemanPhoneNumber: String
)
