/*
 * Handles the add-to-favorites snackbar's completion by adding the fragment's serviceman to
 * favorites and then refreshing the profile.
 */
package com.obsalin.fragment.customer.message.customerChat

import com.obsalin.utils.IDataListener
import com.obsalin.utils.SnackListener

class AddFavoriteSnackListener(private val menuListener: ChatMoreMenuListener) : SnackListener {
  override fun onComplate(flag: Boolean) {
    if (flag) {
      menuListener.fragment.servicemanId?.let { servicemanId ->
        menuListener.fragment.messageController?.addToFavorites(servicemanId, object : IDataListener<Boolean> {
          // The returned boolean is ignored, so the profile is refetched whether or not the add
          // reports success.
          override fun onDataLoaded(data: Boolean) {
            menuListener.fragment.fetchProfileDetail()
          }
        })
      }
    }
  }
}
