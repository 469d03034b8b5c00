package com.obsalin.model.servicemanModel.message

/**
 * Capitalized property names stay as declared; renaming one changes its mapped field name.
 */
data class Customer(
    val FirstName: String,
    val Id: String,
    val LastName: String,
    val PhotoId: String
)
