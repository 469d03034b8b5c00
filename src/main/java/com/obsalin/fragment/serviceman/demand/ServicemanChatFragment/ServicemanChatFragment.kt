package com.obsalin.fragment.serviceman.demand.ServicemanChatFragment

/**
 * Fragment argument keys; each value equals its constant name.
 */
private const val ARG_MESSAGE_ID = "ARG_MESSAGE_ID"
private const val ARG_IS_ACCEPT_MESSAGE = "ARG_IS_ACCEPT_MESSAGE"
private const val ARG_IS_BILLBOARD_INFORMATION_MESSAGE = "ARG_IS_BILLBOARD_INFORMATION_MESSAGE"
private const val ARG_DEMANDCARD_ID = "ARG_DEMANDCARD_ID"
