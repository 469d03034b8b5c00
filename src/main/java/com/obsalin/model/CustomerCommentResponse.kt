package com.obsalin.model

/**
 * The customer's comments, grouped by serviceman.
 */
data class CustomerCommentResponse(
    var comments: List<CustomerComments>
)
