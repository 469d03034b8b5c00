/*
 * Access token plus serviceman ids, where the id list itself may be null.
 */
package com.obsalin.model

data class DeleteServicemanInFavsRequest (
        var accessToken : String,
        var servicemanIds : List<String>?
)
