package com.obsalin.model.servicemanModel.billboard.demandDetail

/**
 * Data class equality and hashing compare all four fields.
 */
data class Customer(
    val FirstName: String,
    val Id: String,
    val LastName: String,
    val PhotoId: String
)
