/*
 * Read-only record of a serviceman's ids, name, phone, photo id and blocked, favourite and
 * phone-visibility flags.
 */
package com.obsalin.model.customer.demand.message

/**
 * Only phoneNumber may be null; equality and copy use all nine fields.
 */
data class Serviceman (val demandCardServicemanStatusId: String,
                      val firstName: String,
                      val id: String,
                      val isBlocked: Boolean,
                      val isFavourite: Boolean,
                      val lastName: String,
                      val phoneNumber: String?,
                      val phoneVisibility: Boolean,
                      val photoId: String)
