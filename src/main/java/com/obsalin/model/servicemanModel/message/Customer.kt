package com.obsalin.model.servicemanModel.message

/**
 * Renaming a property changes its mapped field name (the capitalized property name).
 */
data class Customer(
    val firstName: String,
    val id: String,
    val lastName: String,
    val photoId: String
)
