/*
 * Lets the customer choose a city and county for the serviceman guide, or skips straight to the
 * guide when a location was saved earlier. The spinner supplies the selection, which is checked on
 * the next button, stored in client preferences, and then passed on through NavigationHelper. It
 * also has helpers that check whether device location services are on and that offer to open the
 * system location settings.
 */
package com.obsalin.fragment.customer.guide.GuideLocationFragment

import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.helper.NavigationHelper
import com.obsalin.view.CityCountySelectedSpinner

import es.dmoral.toasty.Toasty

class ServicemanGuideLocationFragment : BaseFragment(), View.OnClickListener {

    /**
     * The safe cast is followed by !!, so this throws if the host activity is not a
     * CustomerMainPageActivity.
     */
    override fun onCreateFinished() {
        (activity as? CustomerMainPageActivity)!!.setBottomNavigationBar(true)
        requireView().findViewById<CityCountySelectedSpinner>(R.id.ccsSpinner)?.setIsFromCustomerProfile(false)
    }

    override fun initListeners() {
        requireView().findViewById<ImageView>(R.id.ivBack)?.visibility=View.GONE
        requireView().findViewById<ImageView>(R.id.ivClose)?.visibility=View.GONE
        requireView().findViewById<TextView>(R.id.tvCenteralText)?.text="Usta Rehberi"
        (view?.findViewById<View>(R.id.rlNext) as RelativeLayout).setOnClickListener(this)

        // A stored guide location means the user already chose one, so this screen is passed over
        // and the guide opens at once.
        if (AppcentApplication.getClientPreferences().getGuideLocation() != null) {
            NavigationHelper.startServicemanGuideFragment(fragmentManager!!)
        }

    }


    //region on click
    override fun onClick(view: View) {
        when (view.id) {
            R.id.rlNext -> {
                val spinner = requireView().findViewById<CityCountySelectedSpinner>(R.id.ccsSpinner)
                // Both a null location and a county id of "-1" are rejected, so only a location
                // with a chosen county is saved.
                if (spinner.getCurrentLocation() != null && spinner.getCurrentLocation()!!.countyId != "-1") {

                    // The location is saved before navigating, so the guide screen can read it
                    // from preferences when it opens.
                    AppcentApplication.getClientPreferences().setGuideLocation(spinner.getCurrentLocation()!!)
                    NavigationHelper.startServicemanGuideFragment(fragmentManager!!)
                } else {
                    Toasty.info(parent!!, "Lütfen hizmet almak istediğiniz konumu seçiniz.").show()
                }
            }

        }
    }
    //endregion

    //region show GPS

    /**
     * Mobil cihazda GPS konum servislerinin açık olup olmadığını tespit eden fonksiyondur.
     */
    private fun isGPSGEnabled(): Boolean {
        // On KitKat and newer, LOCATION_MODE is read as an int. A missing setting falls back to 0,
        // and the result is compared against LOCATION_MODE_OFF.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Settings.Secure.getInt(
                        context!!.contentResolver, Settings.Secure.LOCATION_MODE
                )
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                0
            } != Settings.Secure.LOCATION_MODE_OFF
        } else {
            // On older versions, the same key is read as a string, and any non-empty value counts
            // as enabled.
            val locationMode: String = Settings.Secure.getString(
                    context!!.contentResolver, Settings.Secure.LOCATION_MODE
            )
            !TextUtils.isEmpty(locationMode)
        }
    }


    /**
     * Cihazın GPS servisi açık değilse, bu fonksiyon çağırılarak, kullanıcıya GPS servisini açması
     * için bir alert dialog verir.
     */
    private fun showGPSAlert() {

        // Confirming opens the system location source settings, and cancelling only closes the
        // dialog.
        val dialog = StatusCustomDialog(parent!!, null, "Konum Aç", "Obsalin uygulaması, konum bilgilerine\ngöre çevredeki ustalara hızla\nulaşmanı sağlar.", "Konumu Aç", "İptal", object : StatusCustomDialog.OnActionListener {

            //region aktivate listener
            override fun onDone() {
                val i = Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS
                )
                parent!!.startActivity(i)
            }

            //endregion
            override fun onCancel() {
                //none
            }
        })

        dialog.show()

    }
    //endregion

    override fun getViewId(): Int {
        return R.layout.fragment_serviceman_guide_location_dialog
    }
}
