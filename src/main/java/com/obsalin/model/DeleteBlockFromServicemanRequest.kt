/*
 * Pairs an access token with a non-null list of string serviceman ids.
 */
package com.obsalin.model

data class DeleteBlockFromServicemanRequest (
        var accessToken : String,
        var servicemanIds : List<String>
)
