/*
 * Holds two mutable counts: unread messages and active serviceman bargaining entries.
 */
package com.obsalin.model.customer.demand

data class ActivityCountModel(
        var unReadMessageCount: Int,
        var activeServicemanBargainingCount: Int)
