/*
 * Polls for a location. A null result schedules LocationRetryRunnable after 500 ms, while a
 * non-null string hides the global progress dialog and shows the location dialog.
 */
package com.obsalin.fragment.customer.message.customerChat

import android.os.Handler

import com.obsalin.AppcentApplication
import com.obsalin.utils.IDataListener

class LocationDataListener(val fragment: CustomerChatFragment) : IDataListener<String?> {
  override fun onDataLoaded(data: String?) {
    if (data == null) {
      Handler().postDelayed(LocationRetryRunnable(this), 500)
    } else {
      AppcentApplication.progressDialog.hideProgress()
      fragment.showLocationDialog(data)
    }
  }
}
