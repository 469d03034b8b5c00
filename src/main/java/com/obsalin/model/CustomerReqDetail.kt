package com.obsalin.model

/**
 * Property names keep their capitalized spelling. Every field is non-null, so an instance needs
 * all of them, including a Messages list (empty when there are none).
 */
data class CustomerReqDetail(
    var Id: Int,
    var ServicemanFirstName: String,
    var ServicemanLastName: String,
    var StatusId: Int,
    var MessageCount: Int,
    var IsServicemanBlock: Boolean,
    var ServicemanRatingScore: String,
    var RatingScore: Int,
    var ServicemanId: Int,
    var HaveInsurance: Int,
    var RequestDescription: String,
    var CertificateNo: String,
    var RegDate: String,
    var Address: String,
    var CustomerId: Int,
    var UpdateOwner: String,
    var Messages: List<Message>,
    var UnReadMessageCount: Int,
    var RequestServiceId: Int,
    var ServicemanPhoneNumber: String
)
