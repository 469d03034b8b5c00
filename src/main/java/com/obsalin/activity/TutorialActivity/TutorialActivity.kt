/*
 * Shows tutorial pages in a ViewPager and decides what happens when the user skips the tutorial or
 * passes its last page. The last page index depends on the role, 1 for customers and 3 otherwise,
 * and onClick and onPageSelected each compute it the same way. isFromProfile comes from the
 * launching intent in onCreateFinished. When it is true, finishing only closes this screen; when
 * it is false, finishing leads on to login or the customer main page. For customers, that final
 * step waits on TutorialController.checkGuest and acts on its Boolean answer.
 */
package com.obsalin.activity.TutorialActivity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.activity.LoginActivity.LoginActivity
import com.obsalin.adapter.TutorialPagerAdapter
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.utils.IDataListener

import kotlinx.android.synthetic.main.activity_tutorial.*

class TutorialActivity : BaseActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    // Gets this activity as its context and is used only for the guest check when a customer
    // finishes the tutorial.
    private val tutorialController = TutorialController(this)

    // Defaults to false when the "isFromProfile" extra is absent, which selects the first-run
    // flow.
    private var isFromProfile = false

    override fun onCreateFinished(savedInstance: Bundle?) {
        isFromProfile = intent.getBooleanExtra("isFromProfile", false)

        // Both branches set the same label, toolbar and pager. Only the first-run branch hides
        // ivBack, and the flag is passed on to the pager adapter.
        if (isFromProfile){
            tvStart.text = "DEVAM"
            toolbar.visibility=View.GONE
            vpTutorial?.adapter = TutorialPagerAdapter(this, isFromProfile)
            cpiProductImages.setViewPager(vpTutorial)
        }else{
            ivBack.visibility = View.GONE
            toolbar.visibility=View.GONE
            tvStart.text = "DEVAM"
            vpTutorial?.adapter = TutorialPagerAdapter(this, isFromProfile)
            cpiProductImages.setViewPager(vpTutorial)
        }
    }

    override fun initListeners() {
        vpTutorial.addOnPageChangeListener(this)
        rlStart.setOnClickListener(this)
        tvRightText.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
           // The skip action closes the screen when opened from the profile. Otherwise it goes
           // straight to login without clearing either tutorial flag.
           R.id.tvRightText -> {
               if (isFromProfile){
                   finish()
               }else{
                   navigateToMainPage()
               }
           }

            R.id.rlStart -> {
                // Customers have pages 0–1 and others have pages 0–3. For example, a non-customer
                // on page 2 advances to 3, and only a tap on page 3 finishes the tutorial.
                val lastPageNumber = if (AppcentApplication.clientPreferences.isCustomer()) 1 else 3

                if (vpTutorial.currentItem != lastPageNumber) {
                    vpTutorial.currentItem = vpTutorial.currentItem + 1
                } else if (isFromProfile){
                    finish()
                }else {
                    if(AppcentApplication.clientPreferences.isCustomer()) {
                        // The outcome arrives after a network call. On true, the user is marked as
                        // a customer guest, the customer tutorial flag is cleared and the customer
                        // main page opens. On false, login opens instead.
                        tutorialController.checkGuest(object : IDataListener<Boolean> {
                            override fun onDataLoaded(data: Boolean) {
                                if (data) {
                                    LogFirebaseEvent("Cs_Start_FinishTuto")
                                    LogFirebaseEvent("Cs_Tutorial")
                                    AppcentApplication.clientPreferences.isCustomerGuest(true)
                                    AppcentApplication.clientPreferences.isShowCustomerTutorial = false
                                    NavigationHelper.startCustomerMainPageActivity(this@TutorialActivity)
                                    finish()
                                } else this@TutorialActivity.navigateToMainPage()
                            }
                        })
                    } else{
                        LogFirebaseEvent("Hm_Start_FinishTuto")
                        LogFirebaseEvent("Hm_Tutorial")
                        AppcentApplication.clientPreferences.isShowServicemanTutorial = false
                        navigateToMainPage()
                    }
                }
            }
        }
    }

    private fun navigateToMainPage(){
        val intent = Intent(this, LoginActivity::class.java)
        // CLEAR_TOP removes activities above an existing LoginActivity, and the isCustomer extra
        // passes the current role to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("isCustomer", AppcentApplication.clientPreferences.isCustomer())
        startActivity(intent)
        finish()
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // This must match the last index used in onClick, or the label will change on a different
        // page than the one where a tap finishes.
        val lastPageNumber = if (AppcentApplication.clientPreferences.isCustomer()) 1 else 3
        if (position == lastPageNumber){
            // On the last page the button label becomes a close or start label. Any other page
            // restores DEVAM and shows the indicator and skip text again.
            if (isFromProfile){
                tvStart.text = "KAPAT"
            }else{
                tvStart.text = "HEMEN BAŞLA"
            }
        }else{
            cpiProductImages.visibility = View.VISIBLE
            tvRightText.visibility = View.VISIBLE
            tvStart.text = "DEVAM"
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_tutorial

}
