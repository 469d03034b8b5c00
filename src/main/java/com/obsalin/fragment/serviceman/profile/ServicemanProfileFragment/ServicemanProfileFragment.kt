/*
 * Shows the serviceman's own profile screen: name, rating stars, counts, city and counties,
 * service groups, certificates, reference-job images and comments. The view is filled first from
 * the profile cached in client preferences, then from a fresh profile fetched through the
 * controller, and each fresh copy is written back to the cache. Icon taps open edit screens
 * through NavigationHelper, the full comment list, certificate and reference-job dialogs, or the
 * photo flow. The photo flow sets photoType before ImagePicker starts, and onActivityResult reads
 * it to choose between a profile photo upload and a reference-job upload, after which the profile
 * is fetched again.
 */
package com.obsalin.fragment.serviceman.profile.ServicemanProfileFragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.esafirm.imagepicker.features.ImagePicker
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.adapter.CommentAdapter
import com.obsalin.adapter.serviceman.CertificateAdapter
import com.obsalin.adapter.serviceman.ReferenceJobsImageImageViewerListener
import com.obsalin.adapter.serviceman.ReferenceJobsImageViewerAdapter
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.dialog.ImageDialog.ImageShowDialog
import com.obsalin.dialog.InfoDialog.InfoDialog
import com.obsalin.dialog.PhotoUpdateDialog.PhotoUpdateDialog
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.helper.NavigationHelper
import com.obsalin.helper.ServiceHelper
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.model.BaseResponse
import com.obsalin.model.Certificate
import com.obsalin.model.City
import com.obsalin.model.Comment
import com.obsalin.model.CommentRequest
import com.obsalin.model.CommentResponse
import com.obsalin.model.GetServicemanResponse
import com.obsalin.model.ReferenceJobs
import com.obsalin.model.ServicemanProfileResponse
import com.obsalin.model.ServicemanUpdateCertificateStatus
import com.obsalin.model.ServiceGroup
import com.obsalin.utils.CircleTransform
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools
import com.obsalin.view.SnapToBlock

import java.io.File

/**
 * Every fill step is routed through the same helpers whether the data comes from the cache or the
 * network, so a change to how one section is drawn applies to both paths.
 */
class ServicemanProfileFragment : BaseFragment() {
    /**
     * Holds the latest profile, from the cache first and then from each successful fetch;
     * callGetComment and the ivProfile and tvShowAll taps read it.
     */
    private var servicemanProfile: ServicemanProfileResponse? = null
    /**
     * Built in onCreateFinished, so it must not be used before that runs.
     */
    private lateinit var servicemanProfileController: ServicemanProfileController
    private var certificateAdapter: CertificateAdapter? = null
    private lateinit var commentAdapter: CommentAdapter
    /**
     * True once a non-blank photoId has been seen or a picked photo has loaded into ivProfile;
     * false after a successful delete or a failed load. It is passed to PhotoUpdateDialog.
     */
    var isPhotoExist = false
    /**
     * Edit mode of the reference-job strip; toggled by ivUpdateReferanceJob and cleared on any
     * scroll of nsView.
     */
    private var isEditRef = false
    internal var GALLERY_PERMISSION = 675
    /**
     * Set once in onCreateFinished from whatever profile is loaded at that moment; later fetches
     * do not update it.
     */
    var referenceJobCount = 0
    /**
     * Selects the upload target in onActivityResult; the constant names are also the strings saved
     * in the instance state.
     */
    enum class PhotoType {
        profile,
        referanceJob
    }
    /**
     * One adapter instance is kept for the fragment's life, so its images, listener and flags
     * survive every refill.
     */
    val referanceAdapter = ReferenceJobsImageViewerAdapter()
    private var photoType = PhotoType.profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PhotoType.valueOf needs the exact saved name, which onSaveInstanceState writes from
        // photoType.name, so a pick that started before recreation still uploads to the right
        // place.
        savedInstanceState?.getString("photoType")?.let { photoType = PhotoType.valueOf(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("photoType", photoType.name)
    }


    override fun onCreateFinished() {
        (activity as? ServicemanMainPageActivity)!!.setBottomNavigationBar(true)
        // The controller is created before any load below, because both loadOfflineProfile's
        // refill helpers and getServicemanProfile use it.
        servicemanProfileController = ServicemanProfileController(parent!!)
        requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Profilim"
        requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llServicemanProfile)?.visibility =
                View.GONE
        // ivFav is reused as the settings icon here; its tap opens the settings screen in onClick.
        requireView().findViewById<ImageView>(R.id.ivFav)?.setImageResource(R.drawable.ic_setting_gray)
        requireView().findViewById<ImageView>(R.id.ivFav)?.visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.referenceJobRecyclerView).adapter = referanceAdapter
        // isAddable lets the adapter offer an add item, which calls onAddRefClick and so
        // openRefOptions.
        referanceAdapter.isAddable = true


        // The cached profile fills the screen at once, then the network fetch refills it; this
        // order keeps the progress bar hidden when a cache exists.
        loadOfflineProfile()
        getServicemanProfile()

        // Shown only until the user presses its done button, which sets the preference flag.
        showCertificateChangeWarning()

        referenceJobCount = servicemanProfile?.referenceJobs?.size ?: 0

        // Snaps the horizontal reference-job list in blocks of three items.
        val snapHelper = SnapToBlock(3)
        snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.referenceJobRecyclerView))

    }

    /**
     * Returns without touching the view when nothing is cached; the fetch started right after it
     * then fills the screen.
     */
    private fun loadOfflineProfile(){
        val servicemanProfileResponse = AppcentApplication.clientPreferences.servicemanProfileData ?: return

        servicemanProfile = servicemanProfileResponse

        requireView().findViewById<TextView>(R.id.tvNameSurname)?.text = servicemanProfileResponse.profile.firstName + " " + servicemanProfileResponse.profile.lastName
        printServicemanScore(servicemanProfileResponse.profile.ratingScoreDecimal)
        requireView().findViewById<TextView>(R.id.tvCompletedRequestCount)?.text = servicemanProfileResponse.profile.completedRequestCount.toString()
        requireView().findViewById<TextView>(R.id.tvCityName)?.text = StringTools.capitalizeFirstCharacters(servicemanProfileResponse.cityName)
        requireView().findViewById<TextView>(R.id.tvCounties)?.text =  printServicemanCity(servicemanProfileResponse.counties)
        requireView().findViewById<TextView>(R.id.tvTotalReviewCount)?.text = servicemanProfileResponse.profile.totalReviewCount.toString()

        //TODO nasıl kaydedebiliriz resme ne yapabiliriz? yani kayıt edip offline çekebilir miyiz? burada tekrar istek atmadan
        if (isSafeFragment(this)) {
            // photoId is turned into a string with toString, so a null id is passed on as the text
            // "null".
            ProfileImageHelper().servicemanRoundedImage(
                    servicemanProfileResponse.profile.photoId.toString(),
                    requireView().findViewById(R.id.ivProfile)
            )
        }

        // Only a non-blank id sets the flag; a blank or null id leaves the value it already had.
        if (servicemanProfileResponse.profile.photoId?.isNotBlank() == true) {
            isPhotoExist = true
        }

        if (isSafeFragment(this)) {
            printServicemanServices(servicemanProfileResponse.services)
            injectCertificate(servicemanProfileResponse.certificates)
            printReferanceJob(servicemanProfileResponse.referenceJobs)
        }

        // The show-all link appears only for more than four comments, e.g. 5; with 4 or fewer it
        // keeps its layout visibility.
        if (servicemanProfileResponse.profile.commentCount > 4) {
            requireView().findViewById<TextView>(R.id.tvShowAll)?.visibility = View.VISIBLE
        }
        injectCommentAdapter(servicemanProfileResponse.comments)
    }

    /**
     * Makes a new horizontal CommentAdapter on each call, replacing the one from the previous
     * fill; nothing is set when the fragment fails isSafeFragment.
     */
    private fun injectCommentAdapter(data: List<Comment>) {
        if (isSafeFragment(this)) {
            val linearLayoutManager = LinearLayoutManager(parent, RecyclerView.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.rvComments)
                    ?.layoutManager = linearLayoutManager
            commentAdapter = CommentAdapter(parent!!, data, false)
            requireView().findViewById<RecyclerView>(R.id.rvComments)
                    ?.adapter = commentAdapter
        }
    }

    private fun showCertificateChangeWarning() {
        if (!AppcentApplication.clientPreferences.isServicemanCertificateChangePopupStatus) {
            // Shown with no cancel text and as not cancelable, so only the done action closes it;
            // that action sets the flag, and onCancel changes nothing.
            val dialog = StatusCustomDialog(context!!, R.drawable.ic_popup_info, "Sertifika eklemelerinizi, Sertifikalar bölümünden yapabilirsiniz.", null,
                    "Tamam", null,
                    object : StatusCustomDialog.OnActionListener {
                        override fun onDone() {
                            AppcentApplication.clientPreferences.isServicemanCertificateChangePopupStatus = true
                        }

                        override fun onCancel() {

                        }
                    })
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    /**
     * The progress bar is shown only when no profile is cached, because a cached copy has already
     * filled the view.
     */
    internal fun getServicemanProfile() {
        if(AppcentApplication.clientPreferences.servicemanProfileData == null){
            servicemanProfileController.showProgressBar()
        }
        val dataListener = object: IDataListener<ServicemanProfileResponse> {
            override fun onDataLoaded(data: ServicemanProfileResponse) {
                // Cached before the view check, so the fresh profile is stored even when the
                // screen has gone.
                AppcentApplication.clientPreferences.setServicemanProfile(data)
                servicemanProfile = data
                // the user can leave before the answer comes: there is no view to fill then
                if (!isSafeFragment(this@ServicemanProfileFragment)) return servicemanProfileController.hideProgressBar()

                requireView().findViewById<TextView>(R.id.tvNameSurname)
                        ?.text = data.profile.firstName + " " + data.profile.lastName
                printServicemanScore(data.profile.ratingScoreDecimal)

                requireView().findViewById<TextView>(R.id.tvCompletedRequestCount)
                        ?.text = data.profile.completedRequestCount.toString()
                requireView().findViewById<TextView>(R.id.tvTotalReviewCount)
                        ?.text = data.profile.totalReviewCount.toString()

                requireView().findViewById<TextView>(R.id.tvCityName)
                        ?.text = StringTools.capitalizeFirstCharacters(data.cityName)
                requireView().findViewById<TextView>(R.id.tvCounties)
                        ?.text =  printServicemanCity(data.counties)

                // These isSafeFragment checks repeat the early return above and pass in the same
                // callback.
                if (isSafeFragment(this@ServicemanProfileFragment)) {
                    ProfileImageHelper().servicemanRoundedImage(
                            data.profile.photoId.toString(),
                            requireView().findViewById(R.id.ivProfile)
                    )
                }

                if (isSafeFragment(this@ServicemanProfileFragment)) {
                    printServicemanServices(data.services)
                    injectCertificate(data.certificates)
                    printReferanceJob(data.referenceJobs)
                }

                if (data.profile.commentCount > 4) {
                    requireView().findViewById<TextView>(R.id.tvShowAll)?.visibility = View.VISIBLE
                }
                // Like the offline path, a blank photoId leaves isPhotoExist unchanged instead of
                // setting it to false.
                if (data.profile.photoId?.isNotBlank() == true) {
                    isPhotoExist = true
                }

                injectCommentAdapter(data.comments)
                // Hidden last, after every section has been refilled.
                servicemanProfileController.hideProgressBar()
            }

        }
        servicemanProfileController.getServicemanProfile(dataListener)
    }

    /**
     * Every view routes taps to onClick through this fragment as the listener.
     */
    override fun initListeners() {
        requireView().findViewById<ImageView>(R.id.ivEditPhoto).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivProfile)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivFav)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvShowAll)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivAddCertificate)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivUpdateCounty)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivUpdateService)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivUpdateReferanceJob)?.setOnClickListener(this)

        // Any scroll of the page ends reference-job edit mode and pushes the change to the
        // adapter.
        requireView().findViewById<NestedScrollView>(R.id.nsView)?.setOnScrollChangeListener { view: NestedScrollView
                                                                                               , scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->

            if (isEditRef) {
                isEditRef = false
                referanceAdapter.isEditable = isEditRef
            }

        }
    }

    /**
     * Builds the data passed to the comment screen from the current profile, with an empty string
     * and two empty lists in its remaining slots; it needs servicemanProfile to be set, which the
     * tvShowAll check in onClick ensures.
     */
    private fun callGetComment() {
        val data = GetServicemanResponse(servicemanProfile!!.status, servicemanProfile!!.profile,
            servicemanProfile!!.counties, servicemanProfile!!.services, "", servicemanProfile!!.cityId,
            servicemanProfile!!.cityName, servicemanProfile!!.settings, servicemanProfile!!.comments, arrayListOf(), arrayListOf())

        servicemanProfileController.showProgressBar()

        // The request carries the user's access token and the fixed values 1 and 30 as its last
        // two arguments.
        val request = CommentRequest(AppcentApplication.clientPreferences.accessToken, null,1, 30)

        RestControllerFactory.servicemanFactory.getComment(request).enqueue(object : AppcentCallBack<CommentResponse>() {
            // On a refresh callback the whole method runs again, rebuilding the data and showing
            // the progress bar again.
            override fun onRefreshCall() {
                callGetComment()
            }

            override fun onSuccess(response: CommentResponse) {
                servicemanProfileController.hideProgressBar()
                // The progress bar is hidden before the fragmentManager check, so a detached
                // fragment just drops the result without navigating.
                NavigationHelper.startCommentFragment(fragmentManager ?: return, data, null, response.comments.toTypedArray())
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivEditPhoto -> {
                openProfileOptions()
            }
            R.id.ivFav -> {
                NavigationHelper.startServicemanSettingsFragment(fragmentManager!!)
            }
            R.id.tvShowAll -> {
                // Without comments nothing is fetched and the tap does nothing.
                if (servicemanProfile!!.comments == null || servicemanProfile!!.comments.isEmpty()) {
                    return
                }
                callGetComment()
            }
            R.id.ivAddCertificate -> {
                NavigationHelper.startServicemanCertificationFragment(fragmentManager!!)
            }
            R.id.ivUpdateCounty -> {
                NavigationHelper.startServicemanCountyUpdateFragment(fragmentManager!!)
            }
            R.id.ivUpdateService -> {
                NavigationHelper.startServicemanServiceUpdateFragment(fragmentManager!!)
            }
            R.id.ivUpdateReferanceJob -> {
                // Each tap flips edit mode and passes it to the adapter, which then shows its
                // remove actions, leading to onActionClick.
                isEditRef = !isEditRef
                referanceAdapter.isEditable = isEditRef
            }
            R.id.ivProfile -> {
                // Before any profile is known the avatar tap does nothing; after that it opens a
                // cancelable full-size image dialog built from the profile's photoId.
                if (servicemanProfile != null) {
                    val photoDialog = ImageShowDialog(parent!!,
                            "https://cdn.images.example/resize/RESIZE_KEY/720/0/profile/" + servicemanProfile!!.profile.photoId.toString(),
                            false)
                    photoDialog.setCancelable(true)
                    photoDialog.show()
                }
            }
        }
    }

    /**
     * Draws five stars: the whole part of the score in orange and the rest in gray. For 3.7, toInt
     * gives 3, so i = 0, 1 and 2 are orange, 3 and 4 are gray, and the text shows "3.7".
     */
    private fun printServicemanScore(servicemanScore: Double) {
        val score = servicemanScore.toInt()
        if (requireView().findViewById<LinearLayout>(R.id.llRatingScore) != null) {
            // For scores below 1, such as 0.8, the text view keeps its previous visibility and
            // text, and all five stars are gray.
            if (score > 0) {
                requireView().findViewById<TextView>(R.id.tvRatingScore)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvRatingScore)?.text = servicemanScore.toString()
            }
            // Old stars are removed first, so each refill draws five stars instead of adding five
            // more.
            requireView().findViewById<LinearLayout>(R.id.llRatingScore)?.removeAllViews()
            for (i in 0..4) {
                // Stars are only added while a parent context is present; without one the row
                // stays empty.
                if (parent != null) {
                    if (i <= score - 1 && score != 0) {
                        val pointImageView = ImageView(parent!!)
                        pointImageView.setImageDrawable(ContextCompat.getDrawable(parent!!, R.drawable.ic_orange_star))
                        requireView().findViewById<LinearLayout>(R.id.llRatingScore)
                                ?.addView(pointImageView)
                    } else {
                        val pointImageView = ImageView(parent!!)
                        pointImageView.setImageDrawable(ContextCompat.getDrawable(parent!!, R.drawable.ic_gray_star))
                        requireView().findViewById<LinearLayout>(R.id.llRatingScore)
                                ?.addView(pointImageView)
                    }
                }
            }
        }

    }

    /**
     * Turns service ids into the names of the groups that contain them, sorted and joined with " |
     * ". For groups A with s1 and s2, and B with s3, and ids s1 and s2, A is added twice, distinct
     * keeps one, and the text is "A".
     */
    private fun printServicemanServices(servicemanServices: List<String>) {
        val serviceList = arrayListOf<ServiceGroup>()
        // The joined text below is built from serviceList right after this call returns, so it
        // contains only the groups the listener has added by then.
        ServiceHelper.getServicesFromCache(context, object : IDataListener<List<ServiceGroup>> {
            override fun onDataLoaded(data: List<ServiceGroup>) {
                data.forEach { item ->
                    servicemanServices.forEach { serviceId ->
                        if (data.first { it.id == item.id }.services!!.firstOrNull { it.id == serviceId } != null) {
                            serviceList.add(item)
                        }
                    }
                }
            }
        })
        // distinct relies on ServiceGroup equality, and the result is sorted by group name.
        val finalServiceList = serviceList.distinct().toMutableList().sortedWith(compareBy { it.serviceGroupName })

        var firstService = true
        var allService = ""

        finalServiceList.forEach {

            if (!firstService) {
                allService += " | "
            } else {
                firstService = false
            }
            allService += it.serviceGroupName
        }
        requireView().findViewById<TextView>(R.id.tvServices)
                ?.text = allService
    }

    /**
     * Returns county names joined with ", ", looked up across all cached cities; the string is
     * read when the call returns, so only text appended by then is included.
     */
    private fun printServicemanCity(counties: List<String>): String {
        var firstCounty = true
        var allCounties = ""
        ServiceHelper.getCitiesFromCache(context, object : IDataListener<List<City>> {
            override fun onDataLoaded(data: List<City>) {

                // The separator is added for each county id before the lookup, so ids x and y that
                // both match give "X, Y", with each name passed through capitalizeFirstCharacters.
                counties.forEach { countyId ->
                    if (!firstCounty) {
                        allCounties += ", "
                    } else {
                        firstCounty = false
                    }
                    data.forEach { city ->
                        data.first { it.id == city.id }.counties!!.firstOrNull { it.id == countyId }?.let {
                            allCounties += StringTools.capitalizeFirstCharacters(it.countyName)
                        }
                    }

                }

            }
        })

        return allCounties
    }

    /**
     * A null list and an empty list both only show the empty-certificate text; any other list gets
     * a new adapter, layout manager and click listener on every call.
     */
    private fun injectCertificate(list: List<Certificate>?) {
        if (list == null) {
            val textView: TextView = requireView().findViewById(R.id.tvEmptyCertificate)
            textView.visibility = View.VISIBLE
        } else if (list.isEmpty()) {
            val textView: TextView = requireView().findViewById(R.id.tvEmptyCertificate)
            textView.visibility = View.VISIBLE
        } else {
            val textView: TextView = requireView().findViewById(R.id.tvEmptyCertificate)
            textView.visibility = View.GONE
            certificateAdapter = CertificateAdapter(parent!!)
            certificateAdapter?.setCertificateList(list)
            val lmg: LinearLayoutManager = LinearLayoutManager(parent!!, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rvCertificate).layoutManager = lmg
            requireView().findViewById<RecyclerView>(R.id.rvCertificate).adapter = certificateAdapter
            certificateAdapter?.setOnclickListener(object : CertificateAdapter.OnClickListener {
                // Remove taps on a row are handled as no-ops.
                override fun onClickRemove(position: Int, id: String) {
                }

                // Shows the rejection reason with a button to remove the certificate and a button
                // to keep it; the dialog is not cancelable, so one of the two must be chosen.
                override fun onClickInfo(position: Int, certificate: Certificate) {
                    val dialog = StatusCustomDialog(parent!!, R.drawable.popup_error, "Ret Nedeni", certificate.certificateCancelReason,
                        "SERTİFİKAYI KALDIR", "VAZGEÇ",
                        object : StatusCustomDialog.OnActionListener {
                            override fun onDone() {
                                RestControllerFactory.servicemanFactory.updateCertificate(
                                    ServicemanUpdateCertificateStatus(Constant.accessToken, AppcentApplication.clientPreferences.accessToken,
                                        certificate.id!!, "F2+UoiODQPM="))
                                        .enqueue(object : AppcentCallBack<BaseResponse>() {
                                            override fun onRefreshCall() {
                                                // A refresh callback sends the same update request
                                                // again by calling onDone.
                                                onDone()
                                            }

                                            override fun onSuccess(response: BaseResponse) {
                                                // Only messageType 1 counts as success. The row is
                                                // found by the certificate's id when the answer
                                                // comes.
                                                if (response.messageType == 1) {
                                                    certificateAdapter?.removeItemWithId(certificate.id!!)
                                                } else {
                                                    servicemanProfileController.showWarningToast("Sertifika silinemedi.")
                                                }
                                            }
                                        })
                            }

                            override fun onCancel() {

                            }
                        })
                    dialog.setCancelable(false)
                    dialog.show()
                }

            })
        }
    }

    /**
     * The edit icon is shown only when there is at least one reference job, so edit mode cannot be
     * entered on an empty list.
     */
    private fun printReferanceJob(referanceJobs: List<ReferenceJobs>?) {
        if(referanceJobs == null || referanceJobs.isEmpty()){
            requireView().findViewById<ImageView>(R.id.ivUpdateReferanceJob).visibility = View.GONE
        }
        else{
            requireView().findViewById<ImageView>(R.id.ivUpdateReferanceJob).visibility = View.VISIBLE
        }

        // A null list leaves the adapter's current images in place; an empty list replaces them.
        referanceJobs?.let { referanceAdapter.images = it }

        // The listener is replaced on every refill, and the new one refers to the same controller
        // and fragment.
        referanceAdapter.viewerListener = (object : ReferenceJobsImageImageViewerListener {
            override fun onActionClick(jobs: ReferenceJobs) {
                // After any answer to the delete request, true or false, the whole profile is
                // fetched again to redraw the list.
                servicemanProfileController.deleteReferanceJob(jobs.photoId, object: IDataListener<Boolean>{
                    override fun onDataLoaded(data: Boolean) {
                        getServicemanProfile()
                    }

                })
            }

            override fun onAddRefClick() {
                openRefOptions()
            }

            // Only statuses 2 and 7 open the image itself in a cancelable dialog; the other listed
            // statuses show an info dialog with a fixed title, and unlisted values do nothing.
            override fun onImageClick(list: List<ReferenceJobs>, pos: Int) {
                // Any exception here, such as a bad position or a missing activity, is caught and
                // the tap is dropped silently.
                try {
                    when (list[pos].photoStatus) {
                        1 -> {
                            InfoDialog.Builder(activity!!)
                                    .setTitle("Görseliniz değerlendirme aşamasındadır.").setTitleGravity(Gravity.CENTER)
                                    .setPositiveButtonText("Tamam", null).show()
                        }
                        2 -> {
                            val dialog = ImageShowDialog(parent!!,
                                    "https://cdn.images.example/resize/RESIZE_KEY/720/0/referencejob/" + list[pos].photoId, true)
                            dialog.setCancelable(true)
                            dialog.show()
                        }
                        3 -> {
                            InfoDialog.Builder(activity!!)
                                    .setTitle("Görseliniz kriterlere uygun bulunmamıştır.").setTitleGravity(Gravity.CENTER)
                                    .setPositiveButtonText("Tamam", null).show()
                        }
                        4 -> {
                            InfoDialog.Builder(activity!!)
                                    .setTitle("Görseliniz değerlendirme aşamasındadır.").setTitleGravity(Gravity.CENTER)
                                    .setPositiveButtonText("Tamam", null).show()
                        }
                        5 -> {
                            InfoDialog.Builder(activity!!)
                                    .setTitle("Görseliniz müşteri tarafından onaylanmıştır, admin değerlendirme aşamasındadır.").setTitleGravity(
                                            Gravity.CENTER)
                                    .setPositiveButtonText("Tamam", null).show()
                        }
                        6 -> {
                            InfoDialog.Builder(activity!!)
                                    .setTitle("Görseliniz müşteri tarafından reddedilmiştir.").setTitleGravity(Gravity.CENTER)
                                    .setPositiveButtonText("Tamam", null).show()
                        }
                        7 -> {
                            val dialog = ImageShowDialog(parent!!,
                                    "https://cdn.images.example/resize/RESIZE_KEY/720/0/referencejob/" + list[pos].photoId, true)
                            dialog.setCancelable(true)
                            dialog.show()
                        }
                        8 -> {
                            InfoDialog.Builder(activity!!)
                                    .setTitle("Görseliniz admin tarafından kriterlere uygun bulunamamıştır.").setTitleGravity(Gravity.CENTER)
                                    .setPositiveButtonText("Tamam", null).show()
                        }
                    }
                } catch (ex: Exception) {
                }
            }
        })
    }

    /**
     * photoType must be set before the picker starts, because onActivityResult reads it to decide
     * where the picked file is uploaded. It is kept in the saved instance state, so a recreated
     * fragment keeps the chosen type.
     */
    internal fun openRefOptions() {
        // Set before the dialog so it is already in place if the picker returns.
        photoType = PhotoType.referanceJob
        val photoUpdateDialog = PhotoUpdateDialog(parent!!, false)
        photoUpdateDialog.show()
        // The choice is read when the dialog is dismissed: action 1 opens the camera only and
        // action 2 opens the gallery for a single image; any other value starts nothing.
        photoUpdateDialog.setOnDismissListener {
            if (photoUpdateDialog.actionType == 1) {
                ImagePicker.cameraOnly().start(this@ServicemanProfileFragment)
            } else if (photoUpdateDialog.actionType == 2) {
                ImagePicker.create(this@ServicemanProfileFragment).single() // single mode
                        .start() // start image picker activity with request code

            }
        }
    }

    /**
     * Shows a photo tip first; only its done button opens the photo options, with isPhotoExist
     * passed so the dialog can offer removal.
     */
    private fun openProfileOptions() {
        // Set before any dialog, so onActivityResult sends a picked image to the profile upload.
        photoType = PhotoType.profile
        val dialog = StatusCustomDialog(parent!!, R.drawable.ic_popup_info, "Yüzünün ve yaptığın işin net olarak göründüğü bir profil fotoğrafı yükleyerek tercih edilme olasılığını artır.", null,
            "Tamam", null,
            object : StatusCustomDialog.OnActionListener {
                override fun onDone() {
                    val photoUpdateDialog = PhotoUpdateDialog(parent!!, isPhotoExist)
                    photoUpdateDialog.show()
                    photoUpdateDialog.setOnDismissListener {
                        if (photoUpdateDialog.actionType == 1) {
                            ImagePicker.cameraOnly().start(this@ServicemanProfileFragment)
                        } else if (photoUpdateDialog.actionType == 2) {
                            ImagePicker.create(this@ServicemanProfileFragment).single() // single mode
                                    .start() // start image picker activity with request code
                        } else if (photoUpdateDialog.actionType == 3) {

                            val dialog = StatusCustomDialog(parent!!, R.drawable.ic_popup_remove, "Uyarı", "Profil fotoğrafınızı kaldırmak " +
                                    " istediğinize emin misiniz?", "Vazgeç", "Evet",
                                    object : StatusCustomDialog.OnActionListener {
                                        override fun onDone() {

                                        }

                                        // The "Evet" button is the cancel action of this dialog
                                        override fun onCancel() {
                                            servicemanProfileController.deletePhoto(object : IDataListener<Boolean> {
                                                override fun onDataLoaded(data: Boolean) {
                                                    // Only a true answer resets the avatar to the
                                                    // default drawable and clears isPhotoExist; view and
                                                    // parent are read with safe calls because the answer
                                                    // can arrive after the view is gone.
                                                    if (data) {
                                                        view?.findViewById<ImageView>(R.id.ivProfile)
                                                                ?.setImageDrawable(parent?.let { ContextCompat.getDrawable(it, R.drawable.ic_serviceman_rounded_avatar) })
                                                        isPhotoExist = false
                                                    }
                                                }
                                            })

                                        }

                                    })
                            dialog.setCancelable(false)
                            dialog.show()
                        }
                    }
                }

                override fun onCancel() {

                }
            })
        dialog.setCancelable(false)
        dialog.show()

    }

    /**
     * Only results that ImagePicker claims are handled here; all results, handled or not, still go
     * to the superclass at the end.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Get the first picked image
            val image = ImagePicker.getFirstImageOrNull(data)

            val file = File(image.path)
            // photoType was set by openProfileOptions or openRefOptions before the picker started,
            // and is restored from the saved state if the fragment was recreated.
            when (photoType) {
                PhotoType.profile -> {
                    servicemanProfileController.uploadFromLocalPath(file, object : IDataListener<Boolean> {
                        override fun onDataLoaded(data: Boolean) {
                            // A false upload answer shows nothing and keeps the old photo.
                            if (data) {
                                context?.let {
                                    InfoDialog.Builder(it).setImage(R.drawable.popup_success).setTitle("Fotoğraf Güncellendi").setTitleGravity(Gravity.CENTER)
                                            .setMessage("Profil fotoğrafınız başarıyla güncellendi").setMessageGravity(Gravity.CENTER)
                                            .setPositiveButtonText("TAMAM", null).show()
                                }
                                try {
                                    // The local file is shown right away, cropped to a circle;
                                    // Picasso's callback then sets isPhotoExist from whether that
                                    // load worked.
                                    Picasso.get().load(File(image!!.path))
                                            .transform(CircleTransform())
                                            .placeholder(R.drawable.ic_customer_rounded_avatar)
                                            .fit().centerCrop()
                                            .into(requireView().findViewById<ImageView>((R.id.ivProfile)), object : Callback {
                                                override fun onSuccess() {
                                                    isPhotoExist = true
                                                }

                                                override fun onError(e: Exception) {
                                                    isPhotoExist = false
                                                }

                                            })
                                } catch (ex: Exception) {
                                    Log.d("Ex", ex.message.toString())
                                    isPhotoExist = false
                                }
                                // Fetched again after the local preview so the cached profile gets
                                // the new photo id from the server.
                                getServicemanProfile()
                            }
                        }
                    })
                }
                PhotoType.referanceJob -> {
                    servicemanProfileController.addReferanceJob(file, object : IDataListener<String> {
                        override fun onDataLoaded(data: String) {
                            // The answer is dropped when the fragment can no longer show a dialog.
                            if (!isSafeFragment(this@ServicemanProfileFragment)) return
                            // The string returned by the upload is shown as the dialog's message,
                            // and its done button fetches the profile again so the new reference
                            // job appears.
                            val dialog = StatusCustomDialog(parent!!, R.drawable.popup_success, "Referans Eklendi", data.toString(),
                                "Tamam", null,
                                object : StatusCustomDialog.OnActionListener {
                                    override fun onDone() {
                                        getServicemanProfile()
                                    }

                                    override fun onCancel() {

                                    }
                                })
                            dialog.setCancelable(false)
                            dialog.show()
                        }
                    })
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The layout inflated for this fragment, which must contain every view id looked up above.
     */
    override fun getViewId(): Int {
        return R.layout.fragment_serviceman_profile
    }
}
