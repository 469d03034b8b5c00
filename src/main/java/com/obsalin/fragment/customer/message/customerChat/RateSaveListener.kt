/*
 * Handles the rating save result. On success it closes the rate dialog and, for scores above 3
 * while isFirstRateUs is set, offers the rate-us dialog; on failure it shows a warning toast.
 */
package com.obsalin.fragment.customer.message.customerChat

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.utils.IDataListener

class RateSaveListener(private val rateListener: RateServicemanListener, private val comment: String, private val ratingScore: Int) : IDataListener<Boolean> {
  override fun onDataLoaded(data: Boolean) {
    if (data) {
      rateListener.rateAndCommentDialog.dismiss()

      // A score of 4 or 5 qualifies; a score of 3 does not.
      if (ratingScore > 3 && AppcentApplication.clientPreferences.isFirstRateUs) {
        rateListener.fragment.showRateUsDialog()
      }

    } else {
      rateListener.fragment.messageController?.showWarningToast(rateListener.fragment.resources.getString(R.string.error_demand_card_rate))
    }
  }
}
