/*
 * Describes one serviceman by nullable id, first and last name, photo id and rating score.
 */
package com.obsalin.model.customer.demand

data class CompletedServicemanModel(
        var servicemanId : String?,
        var firstName : String?,
        var lastName: String?,
        var photoId: String?,
        var demandCardRatingScore: Int?
)
