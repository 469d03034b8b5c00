package com.obsalin.model.customer

/**
 * The customer's notifications, under the key Customer.
 */
data class CustomerNotificationResponse(
    var customer: List<CustomerNotification>?
)
