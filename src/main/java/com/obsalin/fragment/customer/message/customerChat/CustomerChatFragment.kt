package com.obsalin.fragment.customer.message.customerChat

/**
 * Argument bundle keys; each key's value equals its constant name.
 */
private const val ARG_MESSAGE_ID = "ARG_MESSAGE_ID"
private const val ARG_DEMANDCARD_ID = "ARG_DEMANDCARD_ID"
private const val ARG_SERVICEMAN_ID = "ARG_SERVICEMAN_ID"
