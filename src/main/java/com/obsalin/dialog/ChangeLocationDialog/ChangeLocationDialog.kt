/*
 * Shows a themed dialog where the user picks a city and county through a
 * CityCountySelectedSpinner, which can start from cLocation. onCreate inflates the layout and
 * passes the customer-profile flag to the spinner. It then calls initListeners, which applies the
 * starting location and decides which header and button to show. On the next button the spinner's
 * choice is checked, saved as both guide and user location in clientPreferences, and onDone fires
 * after the dialog is cancelled. The close icon cancels and fires onClose. cLocation is shared by
 * construction, initListeners and onClick, and after a successful next it holds the saved choice.
 */
package com.obsalin.dialog.ChangeLocationDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.model.UserLocation
import com.obsalin.view.CityCountySelectedSpinner

import es.dmoral.toasty.Toasty

class ChangeLocationDialog(
    context: Context,
    private var titleText: String?,
    private var nextButtonText: String?,
    var cLocation: UserLocation?,
    private var isFromCustomerProfile: Boolean,
    private var onActionListenerListener: OnActionListener
) : Dialog(context, R.style.AppTheme), View.OnClickListener {


    interface OnActionListener {
        fun onClose()
        fun onDone()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_change_location)

        // The flag is set before initListeners, so the spinner already has it when
        // setCurrentLocation runs.
        findViewById<CityCountySelectedSpinner>(R.id.ccsSpinner).setIsFromCustomerProfile(
            isFromCustomerProfile
        )
        initListeners()
    }

    fun initListeners() {
        try {
            // A null cLocation leaves the spinner at its own default.
            cLocation?.let { location ->
                findViewById<CityCountySelectedSpinner>(R.id.ccsSpinner).setCurrentLocation(
                    location
                )
            }
        } catch (e: Exception) {
            // The stored location could not be applied to the spinner, so it is discarded
            cLocation = null
        }

        findViewById<ImageView>(R.id.ivCloseDialog).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llNext).setOnClickListener(this)

        // A null or blank nextButtonText hides the whole next row, and with it the only path to
        // onDone.
        if (nextButtonText.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.llNext).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvNext).text = nextButtonText
        }

        // The title bar and the close icon exclude each other: with no title the bar hides and the
        // icon shows, and with a title the reverse.
        if (titleText.isNullOrBlank()) {
            findViewById<RelativeLayout>(R.id.toolbarnew).visibility = View.GONE
            findViewById<ImageView>(R.id.ivCloseDialog).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.toolbarnew).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivCloseDialog).visibility = View.GONE
            findViewById<TextView>(R.id.tvCenteralText).text = titleText
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivCloseDialog -> {
                // The dialog is cancelled before the listener is told, so it is already closing
                // when onClose runs.
                cancel()
                onActionListenerListener.onClose()
            }

            R.id.llNext -> {
                // No selection, or a county id of "-1", counts as no choice: an info toast appears
                // and the dialog stays open.
                if (findViewById<CityCountySelectedSpinner>(R.id.ccsSpinner).getCurrentLocation() == null
                    || findViewById<CityCountySelectedSpinner>(R.id.ccsSpinner).getCurrentLocation()?.countyId == "-1"
                ) {
                    Toasty.info(
                        context,
                        "Lütfen hizmet almak istediğiniz konumu seçiniz."
                    )
                        .show()
                } else {
                    // The spinner's location replaces cLocation and is written to both preference
                    // slots before the listener is notified.
                    cLocation = findViewById<CityCountySelectedSpinner>(R.id.ccsSpinner).getCurrentLocation()
                    AppcentApplication.clientPreferences.setGuideLocation(cLocation)
                    AppcentApplication.clientPreferences.setUserLocation(cLocation)
                    cancel()
                    onActionListenerListener.onDone()
                }
            }
        }
    }
}
