package com.obsalin.model

/**
 * A page of the customer's own comments: the same paging body as CustomerMessageRequest.
 */
typealias CustomerCommentRequest = com.obsalin.model.customer.demand.message.CustomerMessageRequest
