/*
 * Shows the customer profile passed in as the "customerProfile" argument, fills the screen from it
 * and from the stored city info, and handles taps for going back, editing the photo, choosing a
 * city, logging out and deleting the account. onCreateFinished builds the
 * CustomerProfileController from parent before the screen is filled, and initListeners then wires
 * every clickable view to onClick and sends each SMS switch change to that controller. Photo edits
 * go through PhotoUpdateDialog, whose actionType is read when it is dismissed. A picked image
 * comes back through onActivityResult and is uploaded before it is shown. The customerProfile
 * field is the shared state; a profile reload replaces it and the screen is redrawn.
 */
package com.obsalin.fragment.customer.profile.CustomerProfileDetailFragment

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.model.Image
import com.suke.widget.SwitchButton
import com.obsalin.AppcentApplication
import com.obsalin.BuildConfig
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.dialog.ChangeLocationDialog.ChangeLocationDialog
import com.obsalin.dialog.PhotoUpdateDialog.PhotoUpdateDialog
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.profile.CustomerProfileFragment.CustomerProfileController
import com.obsalin.model.CustomerProfile
import com.obsalin.utils.IDataListener
import com.obsalin.utils.ImageHelper.ImageHelper
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools

import java.io.File

class CustomerProfileDetailFragment : BaseFragment() {

    /**
     * Holds the profile on screen. It is set from the fragment arguments, replaced when getProfile
     * returns in the flEditPhoto branch, and read by openProfileOptions for its photoId.
     */
    private var customerProfile: CustomerProfile? = null
    /**
     * Built in onCreateFinished. Later calls use ?., so a call is skipped while this is null.
     */
    var customerProfileController: CustomerProfileController? = null

    override fun getViewId(): Int = R.layout.fragment_customer_profile_detail

    /**
     * The steps run in order: the controller exists before any rendering or listener can use it.
     * showDetail uses !!, so the "customerProfile" argument must be present.
     */
    override fun onCreateFinished() {

        (activity as? CustomerMainPageActivity)!!.setBottomNavigationBar(false)

        customerProfileController = CustomerProfileController(parent!!)

        requireView().findViewById<ImageView>(R.id.ivBack)?.setVisible()
        requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Profilim"

        customerProfile = arguments?.getParcelable("customerProfile")

        showDetail(customerProfile!!)
        getCity()
        printVersion()
    }

    /**
     * Fills every profile field from the given profile. It runs at creation and again after each
     * reload in onClick, so it overwrites all the fields each time.
     */
    private fun showDetail(customerProfile: CustomerProfile) {

        ProfileImageHelper().customerRoundedImage(
            customerProfile.profile.photoId,
            requireView().findViewById(R.id.ivProfile)
        )

        // The first and last names are joined with one space before capitalizing, so a blank first
        // name leaves a leading space.
        requireView().findViewById<TextView>(R.id.tvNameSurname)?.text =
            StringTools.capitalizeFirstCharacters(customerProfile.profile.firstName + " " + customerProfile.profile.lastName)

        requireView().findViewById<TextView>(R.id.tvName)?.text = customerProfile.profile.firstName
        requireView().findViewById<TextView>(R.id.tvSurname)?.text = customerProfile.profile.lastName

        val date = customerProfile.profile.birthdate

        // The birthdate must not be null. Each dot becomes a slash, so "01.02.1990" becomes
        // "01/02/1990".
        requireView().findViewById<TextView>(R.id.tvBirthDate)?.text = date!!.replace(".", "/")

        requireView().findViewById<TextView>(R.id.tvEmail)?.text = customerProfile.profile.email

        requireView().findViewById<SwitchButton>(R.id.sbSMS)?.isChecked =
            customerProfile.settings.requestSmsPermission

        // A blank or null phone leaves tvPhone with whatever text it already has.
        if (!customerProfile.profile.phone.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.tvPhone)?.text =
                StringTools.formatPhoneNumber(customerProfile.profile.phone!!)
        }
    }

    /**
     * Sets the city labels from the client preferences. When the info is present, its capitalized
     * toString fills both labels. When it is absent, tvCityName is hidden and tvCity gets fixed
     * prompt text. Both cases must hold up, because this also runs each time the city dialog is
     * dismissed.
     */
    private fun getCity() {
        if (AppcentApplication.clientPreferences.getCityAndCountyInfo() != null) {

            val cityName: String =
                StringTools.capitalizeFirstCharacters(
                    AppcentApplication.clientPreferences.getCityAndCountyInfo().toString()
                )

            requireView().findViewById<TextView>(R.id.tvCityName)?.text = cityName
            requireView().findViewById<TextView>(R.id.tvCity)?.text = cityName

        } else {
            requireView().findViewById<TextView>(R.id.tvCityName)?.setGone()
            requireView().findViewById<TextView>(R.id.tvCity)?.text = "Seçiniz"
        }
    }

    /**
     * Each clickable view sends its taps to onClick through this. Only flSelectCity is looked up
     * with ?.; if any of the others is missing from the layout, the call fails.
     */
    override fun initListeners() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llLogout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llRemoveAccount).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flEditPhoto).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flSelectCity)?.setOnClickListener(this)

        requireView().findViewById<SwitchButton>(R.id.sbSMS).setOnCheckedChangeListener(object :
            SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                // Keeps a reference to this anonymous listener so it can be attached again after
                // the switch is reverted.
                val smsListener = this
                if (customerProfileController != null)
                    customerProfileController!!.smsStatuUpdated(isChecked, object : IDataListener<Boolean> {
                        override fun onDataLoaded(isSuccessful: Boolean) {
                            // On a failed update the switch is put back to its previous state, so
                            // it keeps showing the stored setting; the listener is off meanwhile,
                            // so putting it back sends no second update.
                            if (!isSuccessful!!) {
                                view.setOnCheckedChangeListener(null)
                                requireView().findViewById<SwitchButton>(R.id.sbSMS).isChecked =
                                    !isChecked
                                view.setOnCheckedChangeListener(smsListener)
                            }
                        }
                    })
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Hides the keyboard before popping the back stack, so it does not stay open over the
            // previous screen.
            R.id.ivBack -> {
                hideKeyboard(v)
                fragmentManager?.popBackStack()
            }
            // Opens the photo dialog and also asks for a fresh profile. When the profile arrives,
            // it replaces customerProfile and the screen is redrawn; a null result keeps the old
            // profile.
            R.id.flEditPhoto -> {
                if (parent != null) {
                    openProfileOptions()
                    customerProfileController?.getProfile(object : IDataListener<CustomerProfile> {
                        override fun onDataLoaded(profile: CustomerProfile) {
                            customerProfile = profile ?: return
                            showDetail(customerProfile!!)
                        }
                    })
                }
            }
            R.id.flSelectCity -> {
                val changeLocationDialog = ChangeLocationDialog(
                    parent!!,
                    null,
                    null,
                    null,
                    true,
                    object : ChangeLocationDialog.OnActionListener {
                        override fun onDone() {}
                        override fun onClose() {}
                    }
                )

                // Redraws the city labels however the dialog closes, because its onDone and
                // onClose callbacks do nothing here.
                changeLocationDialog.setOnDismissListener {
                    getCity()
                }

                changeLocationDialog.setCancelable(true)
                changeLocationDialog.show()
            }
            R.id.llLogout -> {

                StatusCustomDialog(
                    requireContext(),
                    R.drawable.ic_popup_warning,
                    "Hesabınızdan çıkış yapmak istediğinize emin misiniz?",
                    null,
                    "EVET",
                    "VAZGEÇ",
                    object : StatusCustomDialog.OnActionListener {

                        // Only the confirm button of this dialog logs the user out; onCancel does
                        // nothing.
                        override fun onDone() {
                            customerProfileController?.logout()
                        }

                        override fun onCancel() {}
                    }).show()
            }
            R.id.llRemoveAccount -> {
                StatusCustomDialog(
                    requireContext(),
                    R.drawable.ic_popup_warning,
                    "Hesabınızı silmek üzeresiniz.",
                    "Hesabınızı sildiğinizde sistemde kayıtlı tüm bilgileriniz kalıcı olarak silinecektir.",
                    "VAZGEÇ",
                    "HESABIMI KALICI OLARAK SİL",
                    object : StatusCustomDialog.OnActionListener {

                        override fun onDone() {}

                        // The second button is the permanent delete action
                        override fun onCancel() {
                            customerProfileController?.deleteAccount()
                        }
                    }
                ).show()
            }
        }
    }

    /**
     * customerProfile must not be null here. hasPhoto is true only when photoId is neither null
     * nor blank, and it is passed to the dialog.
     */
    private fun openProfileOptions() {
        val hasPhoto = !customerProfile!!.profile.photoId.isNullOrBlank()

        val photoUpdateDialog = PhotoUpdateDialog(parent!!, hasPhoto)
        photoUpdateDialog.show()
        photoUpdateDialog.setCancelable(true)

        // The dialog only records a choice, and the choice is acted on once the dialog is
        // dismissed. 1 opens the camera, 2 opens a single-image gallery pick, 3 deletes the photo;
        // any other value does nothing.
        photoUpdateDialog.setOnDismissListener {
            when {
                photoUpdateDialog.actionType == 1 -> {
                    // Both picker starts are given this fragment, so their result arrives in this
                    // fragment's onActivityResult.
                    ImagePicker.cameraOnly().start(this)
                }
                photoUpdateDialog.actionType == 2 -> {
                    ImagePicker.create(this).single().start()
                }
                photoUpdateDialog.actionType == 3 -> {
                    customerProfileController?.deletePhoto(object : IDataListener<Boolean> {
                        override fun onDataLoaded(data: Boolean) {
                            // The image is cleared with a null id only after the server confirms
                            // the delete; on failure the old photo stays.
                            if (data!!) ProfileImageHelper().customerRoundedImage(
                                null,
                                requireView().findViewById(R.id.ivProfile)
                            )
                        }
                    })
                }
            }
        }
    }

    /**
     * Test builds add the "TEST" suffix to the version label; other builds show the plain label.
     */
    fun printVersion() {
        if (BuildConfig.IS_TEST_MODE)
            requireView().findViewById<TextView>(R.id.tvVersion).text =
                "Versiyon : 3.4.4 TEST"
        else
            requireView().findViewById<TextView>(R.id.tvVersion).text =
                "Versiyon : 3.4.4"
    }

    /**
     * Acts only on results ImagePicker reports it should handle, and calls super in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {

            val image: Image? = ImagePicker.getFirstImageOrNull(data)

            // Turns the first picked image's path into a File for the upload. The image must be
            // non-null here.
            val photoId = File(image!!.path)
            customerProfileController?.uploadFromLocalPath(photoId, object : IDataListener<Boolean> {
                override fun onDataLoaded(data: Boolean) {
                    // The local file is shown in ivProfile only after the upload succeeds, so a
                    // failed upload keeps the previous photo.
                    if (data!!)
                    ImageHelper().loadFileImage(image.path, requireView().findViewById(R.id.ivProfile))
                }
            })
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
