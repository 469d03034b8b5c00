/*
 * Holds the argument key shared by newInstance and onCreate.
 */
@file:JvmName("CustomerDemandCardCompleteFragmentKt")

package com.obsalin.fragment.customer.demand.CustomerDemandCardComplete

internal const val ARG_DEMAND_ID = "ARG_DEMAND_ID"
