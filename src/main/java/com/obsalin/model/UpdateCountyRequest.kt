/*
 * Pairs an access token with a list of county strings.
 */
package com.obsalin.model

data class UpdateCountyRequest(
        var accessToken: String,
        var counties: List<String>
)
