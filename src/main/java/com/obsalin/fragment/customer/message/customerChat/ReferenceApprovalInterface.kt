/*
 * Callback for answers to reference-photo requests. CustomerChatFragment implements it and passes
 * itself to CustomerChatAdapter.
 */
package com.obsalin.fragment.customer.message.customerChat

interface ReferenceApprovalInterface {
    /**
     * When isServicemanCompleteRequest and isApproval are both true, the fragment opens the rating
     * dialog after a successful reply.
     */
    fun onClickRefApproval(isApproval: Boolean, isServicemanCompleteRequest: Boolean, id: String)
}
