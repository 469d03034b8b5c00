/*
 * Completes the unblock snackbar: when its flag is true and a serviceman id exists, the block is
 * removed through the message controller and the profile is refetched.
 */
package com.obsalin.fragment.customer.message.customerChat

import com.obsalin.utils.IDataListener
import com.obsalin.utils.SnackListener

class DeleteBlockSnackListener(private val menuListener: ChatMoreMenuListener) : SnackListener {
  override fun onComplate(flag: Boolean) {
    if (flag) {
      menuListener.fragment.servicemanId?.let { servicemanId ->
        menuListener.fragment.messageController?.deleteBlockFromServiceman(servicemanId, object : IDataListener<Boolean> {
          override fun onDataLoaded(data: Boolean) {
            // The refetch is skipped when isSafeFragment rejects the fragment; the result boolean
            // itself is not checked.
            if (menuListener.fragment.isSafeFragment(menuListener.fragment)) {
              menuListener.fragment.fetchProfileDetail()
            }
          }
        })
      }
    }
  }
}
