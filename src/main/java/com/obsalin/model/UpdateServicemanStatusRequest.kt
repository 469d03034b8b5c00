package com.obsalin.model

/**
 * Sets a serviceman's status for the customer (e.g. blocked, with the reasons): the same body as
 * UpdateRequestRequest, with the serviceman's id as Id.
 */
typealias UpdateServicemanStatusRequest = UpdateRequestRequest
