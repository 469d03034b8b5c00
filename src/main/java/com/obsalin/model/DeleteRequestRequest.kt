/*
 * Pairs an access token with integer request ids; the list is non-null.
 */
package com.obsalin.model

data class DeleteRequestRequest(
        var accessToken : String,
        var requestIds: List<Int>
)
