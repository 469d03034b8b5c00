package com.obsalin.fragment.customer.demand.CustomerDemandDetail

/**
 * Bundle key for the demand id argument.
 */
private const val ARG_DEMAND_ID = "ARG_DEMAND_ID"
