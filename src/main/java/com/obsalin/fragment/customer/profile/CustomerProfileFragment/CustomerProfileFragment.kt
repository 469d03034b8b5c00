/*
 * Shows the customer's profile screen and routes taps to the related pages. When the view is
 * created, the fragment sets up the toolbar and listeners, then either redraws the profile it
 * already holds or fetches it through `CustomerProfileController`. The fetched profile is kept in
 * a field, so a rebuilt view can show it without another request. `isEdit` marks that the edit
 * page was opened, which makes the next view creation fetch again to pick up changes. `onResume`
 * refreshes the notification badge from the host `CustomerMainPageActivity`.
 */
package com.obsalin.fragment.customer.profile.CustomerProfileFragment

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.profile.notification.CustomerNotificationFragment
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.CustomerProfile
import com.obsalin.utils.IDataListener
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools

class CustomerProfileFragment : BaseFragment() {

    /**
     * Created in `onCreateFinished` and used by `getProfile`; it must not be used before
     * `onCreateFinished` has run.
     */
    private lateinit var customerProfileController: CustomerProfileController
    /**
     * Lives as long as the fragment instance, so it survives view rebuilds, for example when
     * returning from a page opened on the back stack.
     */
    private var customerProfile: CustomerProfile? = null
    /**
     * Set to `true` when the edit page opens. `onCreateFinished` resets it and fetches the profile
     * again instead of showing the kept copy.
     */
    var isEdit = false

    /**
     * On the first display `customerProfile` is null, so the profile is fetched. After the user
     * taps edit and comes back, `isEdit` is `true`, so the profile is fetched again and `isEdit`
     * returns to `false`. Any later rebuild reuses the kept profile.
     */
    override fun onCreateFinished() {
        val customerMainPageActivity = activity as? CustomerMainPageActivity
        // The host must be a `CustomerMainPageActivity`; any other host makes this `!!` throw.
        customerMainPageActivity!!.setBottomNavigationBar(true)
        initListeners()
        customerProfileController = CustomerProfileController(parent!!)
        requireView().findViewById<RelativeLayout>(R.id.toolbarnew).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.toolbarnew).findViewById<TextView>(R.id.tvCenteralText).text = "Profilim"
        requireView().findViewById<RelativeLayout>(R.id.toolbarnew).findViewById<ImageView>(R.id.ivBack).visibility = View.GONE

        requireView().findViewById<RelativeLayout>(R.id.toolbarnew).findViewById<TextView>(R.id.tvRightText).text = "Düzenle"
        requireView().findViewById<RelativeLayout>(R.id.toolbarnew).findViewById<TextView>(R.id.tvRightText).setTextColor(Color.parseColor("#7db6e3"))
        // Draws the rounded placeholder with no photo id until `showProfile` supplies the real
        // one.
        ProfileImageHelper().customerRoundedImage(null, requireView().findViewById(R.id.ivProfile))

        if (customerProfile != null && !isEdit) {
            showProfile(customerProfile!!)
        } else {
            isEdit = false
            getProfile()
        }
    }

    /**
     * Badge text is capped at one digit. A value of 3 shows "3", 12 shows "+9", and 0 or less
     * hides the badge.
     */
    override fun onResume() {
        super.onResume()
        val notificationBadgeValue = (context as? CustomerMainPageActivity)!!.notificationBadgeValue
        if (notificationBadgeValue > 0) {
            requireView().findViewById<FrameLayout>(R.id.flBadge)?.visibility = View.VISIBLE
            if (notificationBadgeValue < 10) {
                requireView().findViewById<TextView>(R.id.tvUnreadMessageCount)?.text = notificationBadgeValue.toString()
            } else {
                requireView().findViewById<TextView>(R.id.tvUnreadMessageCount)?.text = "+9"
            }

        } else {
            requireView().findViewById<FrameLayout>(R.id.flBadge)?.visibility = View.GONE
        }
    }

    /**
     * Layout inflated by `BaseFragment` for this page.
     */
    override fun getViewId(): Int
        = R.layout.fragment_customer_profile_new

    /**
     * Every listener is this fragment, so all taps arrive in `onClick` and are told apart by view
     * id.
     */
    override fun initListeners() {
        requireView().findViewById<ImageView>(R.id.ivProfile).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvRightText).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flFavServiceman).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flBlockServiceman).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flComment).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flSuggestion).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flNotification).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // `customerProfile!!` needs a profile that has already loaded; `showProfile` is the
            // only place here that makes this button visible.
            R.id.tvRightText -> {
                isEdit = true
                NavigationHelper.startCustomerProfileDetailFragment(fragmentManager!!, customerProfile!!)
            }
            // The boolean passed chooses between the favourite list (`true`) and the blocked list
            // (`false`) on the same page.
            R.id.flFavServiceman -> {
                NavigationHelper.startCustomerFavBlockFragmentNew(fragmentManager!!, true)
            }
            R.id.flBlockServiceman -> {
                NavigationHelper.startCustomerFavBlockFragmentNew(fragmentManager!!, false)
            }
            R.id.flComment -> {
                NavigationHelper.startCustomerCommentFragment(fragmentManager!!)
            }
            R.id.flSuggestion -> {
                NavigationHelper.startEvaluationFragment(fragmentManager!!)
            }
            R.id.flNotification -> {
                NavigationHelper.addFragmentWithBackStack(fragmentManager!!,CustomerNotificationFragment.newInstance())
            }
        }

    }

    /**
     * Reads the combined city and county text from preferences. It hides the label with
     * `INVISIBLE` rather than `GONE`, so the layout keeps the label's space.
     */
    private fun getCity() {
        if (AppcentApplication.clientPreferences.cityAndCountyInfo != null) {
            requireView().findViewById<TextView>(R.id.tvCityName)?.text = StringTools.capitalizeFirstCharacters(AppcentApplication.clientPreferences.cityAndCountyInfo.toString())
            requireView().findViewById<TextView>(R.id.tvCityName)?.visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.tvCityName)?.visibility = View.INVISIBLE

        }
    }

    /**
     * A null response is ignored, which leaves any earlier profile in place. A loaded profile is
     * kept in the field and in preferences even when no view is currently shown.
     */
    private fun getProfile() {
        customerProfileController.getProfile(object : IDataListener<CustomerProfile?> {
            override fun onDataLoaded(response: CustomerProfile?) {
                if (response == null) return
                customerProfile = response
                // A page opened over this one (a notification link) may have taken its view before
                // the answer came; the rebuilt view then shows the kept profile.
                view?.let { showProfile(response) }
                AppcentApplication.clientPreferences.setCustomerProfile(response)
            }
        })
    }

    /**
     * Sets the visible name and photo from the profile, then refreshes the city label from
     * preferences, not from `response`.
     */
    private fun showProfile(response: CustomerProfile) {
        if (requireView().findViewById<TextView>(R.id.tvRightText) != null) {
            requireView().findViewById<TextView>(R.id.tvRightText).visibility = View.VISIBLE
        }
        if (requireView().findViewById<TextView>(R.id.tvNameSurname) != null) {
            requireView().findViewById<TextView>(R.id.tvNameSurname).text = "${response?.profile?.firstName} ${response?.profile?.lastName}"
        }
        ProfileImageHelper().customerRoundedImage(response?.profile?.photoId, requireView().findViewById(R.id.ivProfile))
        getCity()
    }
}
