/*
 * Lets the user choose between the customer and serviceman roles. A tap disables the chosen row,
 * logs two start events, saves the role in client preferences and moves on. Customers first pass a
 * guest check through the controller, then go to the main page or the campaign screen depending on
 * the tutorial flag. Servicemen go to login or to the serviceman tutorial. onResume re-enables
 * both rows, and ForceUpdate runs when the screen is created.
 */
package com.obsalin.activity.ProfileSelectionActivity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.activity.LoginActivity.LoginActivity
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.utils.ForceUpdate
import com.obsalin.utils.IDataListener

import kotlinx.android.synthetic.main.activity_profile_selection.*

class ProfileSelectionActivity : BaseActivity(), View.OnClickListener {

    private val profileSelectionController = ProfileSelectionController(this)

    override fun getContentViewId(): Int {
        return R.layout.activity_profile_selection
    }

    override fun onCreateFinished(savedInstance: Bundle?) {

        initListeners()

        /**
         * Check if there's new update or not
         */
        ForceUpdate(this)
    }

    override fun onResume() {
        super.onResume()
        // A tap disables its row until the app leaves this screen or the guest check fails, so
        // coming back makes both rows tappable again.
        rlCustomer.isClickable = true
        rlServiceman.isClickable = true
    }

    override fun onClick(view: View?) {

        if (view?.id == R.id.rlCustomer) {
            // Blocks a second tap while the guest request is still running.
            rlCustomer.isClickable = false
            // Customer Start Events
            LogFirebaseEvent("Cs_Start_BeCs")
            LogFirebaseEvent("Cs_First_Open")

            // The role is saved before the check, so the screens reached afterwards can read it.
            AppcentApplication.clientPreferences.isCustomer = true
            profileSelectionController.checkGuest(object : IDataListener<Boolean> {
                override fun onDataLoaded(data: Boolean) {
                    // true means the controller got guest status 2 and stored the new token; false
                    // re-enables the row so the user can try again.
                    if (data) {
                        AppcentApplication.clientPreferences.isCustomerGuest(true)
                        // Eğer tutorial daha önce görüldüyse ana sayfaya gönder.
                        if (!AppcentApplication.clientPreferences.isShowCustomerTutorial) {
                            navigateToCustomerMainPage()
                        } else {
                            // The tutorial flag is still set, so the campaign screen opens and
                            // this screen closes.
                            NavigationHelper.startCampaignActivity(this@ProfileSelectionActivity)
                            finish()
                        }
                    } else {
                        rlCustomer.isClickable = true
                    }
                }

            })
        } else if (view?.id == R.id.rlServiceman) {
            rlServiceman.isClickable = false
            // Home Worker Start Events
            LogFirebaseEvent("Hm_Start_BeHm")
            LogFirebaseEvent("Hm_First_Open")

            AppcentApplication.clientPreferences.isCustomer = false
            // Stores a fixed status value for the serviceman role.
            AppcentApplication.clientPreferences.status = "lnH1Ud6xztg="
            if (!AppcentApplication.clientPreferences.isShowServicemanTutorial) {
                navigateToServicemanMainPage()
            } else {
                NavigationHelper.startTutorialForServicemanActivity(this, false)
                finish()
            }
        }

    }

    override fun initListeners() {
        rlCustomer.setOnClickListener(this)
        rlServiceman.setOnClickListener(this)
    }

    private fun navigateToCustomerMainPage() {

        // Marks the user as a guest and clears the tutorial flag, so later guest checks go
        // straight to the main page.
        AppcentApplication.clientPreferences.isCustomerGuest(true)
        AppcentApplication.clientPreferences.isShowCustomerTutorial = false
        NavigationHelper.startCustomerMainPageActivity(this)
        finish()
    }

    private fun navigateToServicemanMainPage() {
        val loginIntent = Intent(this, LoginActivity::class.java)
        // CLEAR_TOP with NEW_TASK removes activities stacked above an existing LoginActivity. The
        // role read back from preferences goes along as the isCustomer extra.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        val isCustomer = AppcentApplication.clientPreferences.isCustomer()
        loginIntent.putExtra("isCustomer", isCustomer)
        startActivity(loginIntent)
        finish()
    }
}
