/*
 * Runs the serviceman settings screen. It loads the profile and copies three settings into
 * switches, and it sends only the switch changes a user makes to the server through
 * ServicemanSettingController. The touch listeners set per-switch flags, and onCheckedChanged
 * reads them, so switch changes made by code (the profile load and the revert after a failed
 * update) send nothing. The screen also offers a logout confirmation, a link to the evaluation
 * screen and a version label. The controller is only created in onCreateFinished, so any update or
 * logout call made before then fails on the uninitialized lateinit field.
 */
package com.obsalin.fragment.serviceman.profile.ServicemanSettingsFragment

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.suke.widget.SwitchButton
import com.obsalin.AppcentApplication
import com.obsalin.BuildConfig
import com.obsalin.R
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.ServicemanProfileResponse
import com.obsalin.utils.IDataListener
import com.obsalin.utils.StringTools

class ServicemanSettingsFragment : BaseFragment(), SwitchButton.OnCheckedChangeListener {
    // Set once the user touches a switch, so programmatic changes are not sent to the server
    private var swShowPhoneTouched = false
    private var swShowRequestsTouched = false
    private var sbSMSTouched = false
    private lateinit var servicemanSettingController: ServicemanSettingController
    override fun onCreateFinished() {
        (activity as? ServicemanMainPageActivity)!!.setBottomNavigationBar(false)
        servicemanSettingController = ServicemanSettingController(parent!!)
        requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvCenteralText).text = "Ayarlar"
        requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
        getCustomerProfile()
        printVersion()
        // The phone number comes from the cached profile in clientPreferences, not from the
        // network response below; the cast throws if the cache holds another type.
        requireView().findViewById<TextView>(R.id.tvServicemanPhoneNumber)?.text =
            StringTools.formatPhoneNumber(
                (AppcentApplication.clientPreferences.servicemanProfileData as ServicemanProfileResponse).profile.phoneNumber
            )
    }

    /**
     * The callback reaches the switches through the nullable view, so a response that arrives
     * after the view is gone is dropped. Setting isChecked here fires onCheckedChanged, but no
     * request goes out unless that switch's touch flag is already set.
     */
    private fun getCustomerProfile() {
        servicemanSettingController.getServicemanProfile(object :
            IDataListener<ServicemanProfileResponse> {
            override fun onDataLoaded(data: ServicemanProfileResponse) {
                this@ServicemanSettingsFragment.view?.findViewById<SwitchButton>(R.id.swShowPhone)?.isChecked =
                    data.settings.phoneVisibility
                this@ServicemanSettingsFragment.view?.findViewById<SwitchButton>(R.id.swShowRequests)?.isChecked =
                    data.settings.availability
                this@ServicemanSettingsFragment.view?.findViewById<SwitchButton>(R.id.sbSMS)?.isChecked =
                    data.settings.requestSmsPermission


            }
        })
    }

    override fun initListeners() {
        requireView().findViewById<LinearLayout>(R.id.llLogout).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flEvaluation).setOnClickListener(this)

        requireView().findViewById<SwitchButton>(R.id.swShowPhone).setOnCheckedChangeListener(this)
        requireView().findViewById<SwitchButton>(R.id.swShowRequests)
            .setOnCheckedChangeListener(this)
        requireView().findViewById<SwitchButton>(R.id.sbSMS)
            .setOnCheckedChangeListener(this)

        // Each listener returns false so the touch still reaches the switch and toggles it. Once a
        // flag is set, it stays true until an update for that switch fails.
        requireView().findViewById<SwitchButton>(R.id.swShowPhone)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    swShowPhoneTouched = true
                    return false
                }
            })
        requireView().findViewById<SwitchButton>(R.id.swShowRequests)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    swShowRequestsTouched = true
                    return false
                }
            })
        requireView().findViewById<SwitchButton>(R.id.sbSMS)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    sbSMSTouched = true
                    return false
                }
            })

    }

    override fun getViewId(): Int {
        return R.layout.fragment_serviceman_settings
    }

    /**
     * Each switch fills one argument of updateSetting and the others get null: swShowRequests
     * (availability) goes first, swShowPhone (phone visibility) second and sbSMS (SMS permission)
     * third. Nothing is sent while the matching touch flag is false.
     */
    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        when (view?.id) {
            R.id.swShowPhone -> {
                if (swShowPhoneTouched) {
                    servicemanSettingController.updateSetting(
                        null,
                        isChecked,
                        null,
                        object : IDataListener<Boolean> {
                            override fun onDataLoaded(data: Boolean) {
                                // A false result flips the switch back. For example, the user
                                // turns the phone switch on (isChecked = true) and the server
                                // answers false. The switch is then set to false, which re-enters
                                // onCheckedChanged with the flag already cleared, so no second
                                // request is sent.
                                if (!data) {
                                    swShowPhoneTouched = false // the revert below is not the user's change to send
                                    this@ServicemanSettingsFragment.view?.findViewById<SwitchButton>(R.id.swShowPhone)?.isChecked =
                                        !isChecked
                                }
                            }
                        })
                }
            }

            R.id.swShowRequests -> {
                if (swShowRequestsTouched) {
                    servicemanSettingController.updateSetting(
                        isChecked,
                        null,
                        null,
                        object : IDataListener<Boolean> {
                            override fun onDataLoaded(data: Boolean) {
                                if (!data) {
                                    swShowRequestsTouched = false // the revert below is not the user's change to send
                                    this@ServicemanSettingsFragment.view?.findViewById<SwitchButton>(R.id.swShowRequests)?.isChecked =
                                        !isChecked
                                }
                            }
                        })
                }
            }
            R.id.sbSMS -> {
                if (sbSMSTouched) {
                    // The value sent is read from the switch itself rather than from the isChecked
                    // parameter; the revert still uses the parameter.
                    servicemanSettingController.updateSetting(
                        null, null,
                        requireView().findViewById<SwitchButton>(R.id.sbSMS)?.isChecked,
                        object : IDataListener<Boolean> {
                            override fun onDataLoaded(data: Boolean) {
                                if (!data) {
                                    sbSMSTouched = false // the revert below is not the user's change to send
                                    this@ServicemanSettingsFragment.view?.findViewById<SwitchButton>(R.id.sbSMS)?.isChecked =
                                        !isChecked
                                }
                            }
                        })
                }
            }


        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llLogout -> {

                // setCancelable(false) means only the two buttons close the dialog. Evet calls the
                // controller's logout, and Vazgeç only closes the dialog.
                StatusCustomDialog(
                    context = parent!!,
                    drawableIcon = R.drawable.ic_popup_warning,
                    txtTitle = "Hesabınızdan çıkış yapmak istediğinize emin misiniz?",
                    txtSubTitle = null,
                    txtDoneBtn = "Evet",
                    txtCancelBtn = "Vazgeç",
                    onActionListener = object : StatusCustomDialog.OnActionListener {
                        override fun onDone() {
                            servicemanSettingController.logout()
                        }

                        override fun onCancel() {

                        }
                    }

                ).apply {
                    this.setCancelable(false)
                    this.show()
                }
            }

            R.id.flEvaluation -> {
                // Requires the fragment to be attached, because a null fragmentManager throws at
                // the !!.
                NavigationHelper.startEvaluationFragment(fragmentManager!!)
            }
        }
    }

    /**
     * The version text is a fixed string in the code, not read from the build. Builds with
     * IS_TEST_MODE set get a trailing TEST marker.
     */
    fun printVersion() {
        if (BuildConfig.IS_TEST_MODE) {
            requireView().findViewById<TextView>(R.id.tvVersion).text =
                "Versiyon : 3.4.4 TEST"
        } else {
            requireView().findViewById<TextView>(R.id.tvVersion).text =
                "Versiyon : 3.4.4"
        }
    }
}
