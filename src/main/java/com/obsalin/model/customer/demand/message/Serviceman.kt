package com.obsalin.model.customer.demand.message

/**
 * Only PhoneNumber may be null; PhoneVisibility is stored apart from it, not derived.
 */
data class Serviceman (val DemandCardServicemanStatusId: String,
                      val FirstName: String,
                      val Id: String,
                      val IsBlocked: Boolean,
                      val IsFavourite: Boolean,
                      val LastName: String,
                      val PhoneNumber: String?,
                      val PhoneVisibility: Boolean,
                      val PhotoId: String)
