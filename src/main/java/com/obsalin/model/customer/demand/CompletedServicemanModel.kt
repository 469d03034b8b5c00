package com.obsalin.model.customer.demand

/**
 * Every field is nullable, so callers must handle a missing name, photo or rating.
 */
data class CompletedServicemanModel(
        var ServicemanId : String?,
        var FirstName : String?,
        var LastName: String?,
        var PhotoId: String?,
        var DemandCardRatingScore: Int?
)
