/*
 * Holds a customer's id, name and photo id as plain immutable values.
 */
package com.obsalin.model.servicemanModel.billboard.demandDetail

data class Customer(
    val firstName: String,
    val id: String,
    val lastName: String,
    val photoId: String
)
