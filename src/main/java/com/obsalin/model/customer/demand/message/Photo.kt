/*
 * Pairs a photo id with its regDate string; DemandCard holds a list of these.
 */
package com.obsalin.model.customer.demand.message

data class Photo(
    val photoId: String,
    val regDate: String
)
