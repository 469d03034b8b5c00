package com.obsalin.model.servicemanModel.requestnew

/**
 * Every field is a non-null String except UnReadMessageCount. UpdateDate is kept as unparsed text.
 */
data class ServicemandDemand(
    val CityId: String,
    val CountyId: String,
    val CustomerId: String,
    val DemandCardId: String,
    val DemandCardServicemanStatusId: String,
    val FirstName: String,
    val LastName: String,
    val MainCategoryId: String,
    val PhotoId: String,
    val StatusId: String,
    val SubCategoryId: String,
    val UnReadMessageCount: Int,
    val UpdateDate: String
)
