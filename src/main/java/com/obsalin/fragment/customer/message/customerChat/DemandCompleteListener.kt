/*
 * Handles the demand-complete reply. A messageType of 1 logs an event and opens the
 * rate-serviceman dialog; any other type shows the server message in an info dialog.
 */
package com.obsalin.fragment.customer.message.customerChat

import android.view.Gravity

import com.obsalin.R
import com.obsalin.dialog.InfoDialog.InfoDialog
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.model.BaseResponse
import com.obsalin.utils.IDataListener

class DemandCompleteListener(private val demandId: String, private val menuListener: ChatMoreMenuListener) : IDataListener<BaseResponse> {
  override fun onDataLoaded(data: BaseResponse) {
    if (data.messageType == 1) {
      LogFirebaseEvent("cs_complete_task")
      menuListener.fragment.showRateServicemanDialog()
    } else {
      data.message?.let { message ->
        if (message.isBlank()) {
          return
        }

        // context!! throws if the fragment has no context.
        InfoDialog.Builder(menuListener.fragment.context!!).setImage(R.drawable.ic_popup_info).setTitle(data.message).setTitleGravity(Gravity.CENTER).setPositiveButtonText("TAMAM", null).show()
      }
    }
  }
}
