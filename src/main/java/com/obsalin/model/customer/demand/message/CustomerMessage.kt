/*
 * Describes one entry of a customer message list: name, photo, related identifiers, block flag,
 * last message text, update date and unread count.
 */
package com.obsalin.model.customer.demand.message

/**
 * Data class equality compares all twelve fields, so entries that differ only in
 * unReadMessageCount are unequal.
 */
data class CustomerMessage(
    var id: String,
    var firstName: String,
    var lastName: String,
    var photoId: String,
    var demandCardId: String,
    var mainServiceId: String,
    var serviceId: String,
    var demandCardServicemanStatusId: String,
    var isBlocked: Boolean,
    var lastMessage: String,
    var updateDate: String,
    var unReadMessageCount: Int
)
