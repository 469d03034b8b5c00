/*
 * Shows a title-less dialog asking the user to turn on location services. The message is one of
 * two fixed texts, chosen by whether client preferences report a customer. The open button
 * launches the system location settings screen through the context kept at construction and then
 * dismisses. The cancel button only dismisses.
 */
package com.obsalin.dialog.GPSRequestDialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window

import com.obsalin.AppcentApplication
import com.obsalin.R

import kotlinx.android.synthetic.main.dialog_gps_request.*

class GPSRequestDialog : Dialog, View.OnClickListener {
    constructor(context: Context) : super(context) {
        // Kept separately so the click handler can start the settings activity from the caller's
        // context.
        dialogContext = context
    }

    internal var GET_LOCATION_INFO_AFTER_PERMISSION = "GET_LOCATION_INFO_AFTER_PERMISSION"

    private var dialogContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_gps_request)
        initListeners()
        if(AppcentApplication.clientPreferences.isCustomer()) {
            tvMessage.text = "Obsalin uygulaması, konum bilgilerine\ngöre çevredeki ustalara hızla\nulaşmanı sağlar."
        }
        else {
            tvMessage.text = "Konum gönderebilmek için konum servislerinizin aktif olması gerekmektedir. Lütfen konum servislerinizi aktif duruma getirip tekrar deneyiniz."
        }
    }

    private fun initListeners() {
        rlOpenGps?.setOnClickListener(this)
        tvCancel?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlOpenGps -> {
                // No result comes back, so the dialog closes whatever the user then changes in
                // settings.
                val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                dialogContext?.startActivity(intent)
                dismiss()
            }
            R.id.tvCancel -> {
                dismiss()
            }
        }
    }
}
