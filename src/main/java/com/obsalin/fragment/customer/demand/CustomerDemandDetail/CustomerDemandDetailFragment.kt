/*
 * Shows one customer demand fetched by its id and lets the customer act on it: edit its note,
 * photos and servicemen, switch the billboard flag, rate the finished serviceman, cancel, delete
 * or demand again. onCreate reads the id, onCreateFinished either sends a pending edit or fetches
 * at once, and each fetch refills the screen through configuareUI, configuareStatus and
 * convertPhotoData. The shared DemandDetailModel carries data both ways: the edit screens this
 * fragment opens leave their changes and an edit type on it, and each fetch writes the current
 * note, photos, servicemen, category and location back into it. statusId, rateServiceman,
 * selectedServicemanId, commentId and demandCardDetail are set by the last fetch and read later by
 * the popup menu and the rating dialogs.
 */
package com.obsalin.fragment.customer.demand.CustomerDemandDetail

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.suke.widget.SwitchButton
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.adapter.customer.DemandCardServicemanHorizontalAdapter
import com.obsalin.dialog.InfoDialog.InfoDialog
import com.obsalin.dialog.RateAndCommentDialog.DemandCardRateAndCommentDialog
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandDetail.DemandDetailFragment
import com.obsalin.fragment.customer.createDemandNew.DemandLocation.DemandLocationFragment
import com.obsalin.fragment.customer.createDemandNew.DemandNote.DemandNoteFragment
import com.obsalin.fragment.customer.createDemandNew.DemandPhoto.DemandPhotoFragment
import com.obsalin.fragment.customer.createDemandNew.DemandService.DemandSubService.DemandSubServiceFragment
import com.obsalin.fragment.customer.createDemandNew.DemandServiceman.DemandServicemanFragment
import com.obsalin.fragment.customer.createDemandNew.DemandType
import com.obsalin.fragment.customer.createDemandNew.SelectedService
import com.obsalin.fragment.customer.demand.CustomerDemandCardComplete.CustomerDemandCardComplateFragment
import com.obsalin.fragment.customer.demand.CustomerDemandCardController
import com.obsalin.fragment.customer.message.customerChat.CustomerChatFragment
import com.obsalin.helper.NavigationHelper
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.UserLocation
import com.obsalin.model.customer.demand.detail.DemandCardDetail
import com.obsalin.model.customer.demand.detail.DemandDetailPhoto
import com.obsalin.model.customer.demand.detail.DemandDetailServiceman
import com.obsalin.model.hash.HashCategory
import com.obsalin.utils.IDataListener
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools
import com.obsalin.view.ImageGridViewer.ImageGridViewerAdapter
import com.obsalin.view.ImageGridViewer.ImageGridViewerModel
import com.obsalin.view.ImageGridViewer.SquareImageView

/**
 * Handles the demand switch through SwitchButton.OnCheckedChangeListener, and every other tap
 * through one onClick that branches on the view id.
 */
class CustomerDemandDetailFragment : BaseFragment(), SwitchButton.OnCheckedChangeListener {
    private var imageAdapter: ImageGridViewerAdapter? = null
    private val imageGridViewerList: MutableList<ImageGridViewerModel> = mutableListOf()
    /**
     * Replaced in onCreate by the id passed through newInstance; an arguments bundle without the
     * key makes that read throw.
     */
    private var demandId: String = "mEQwIVSTEzA="
    private var subServiceId: String = "mEQwIVSTEzA="
    /**
     * Holds the last fetched status. It starts at the same value that configuareStatus and
     * morePopup treat as the editable state, so before the first fetch the popup offers that
     * state's items.
     */
    var statusId: String = "lnH1Ud6xztg="
    /**
     * Set to the first serviceman's id only when a fetch returns the "Tamamlandı" status with at
     * least one serviceman; it otherwise stays "-1" and is passed as-is to the serviceman profile
     * screen.
     */
    var selectedServicemanId: String = "-1"
    /**
     * The field is reassigned in onCreateFinished after destroy(), so code that runs later works
     * on the model newInstance gives after that reset.
     */
    private var demandDetailModel = DemandDetailModel.newInstance
    /**
     * Taken from the first serviceman on each fetch and sent as the comment to update from the
     * edit-rating dialog.
     */
    var commentId:String= ""

    override fun getViewId(): Int = R.layout.fragment_customer_demand_detail

    /**
     * True when the finished demand's first serviceman has a score of 0. configuareUI then shows
     * the rate button, and morePopup adds the rate item.
     */
    private var rateServiceman: Boolean = false
    private var customerDemandCardController: CustomerDemandCardController? = null
    private var demandCardServicemanHorizontalAdapter: DemandCardServicemanHorizontalAdapter? = null
    /**
     * The last fetched detail; morePopup scans its servicemen to decide whether to show the
     * complete item.
     */
    private var demandCardDetail: DemandCardDetail? = null

    /**
     * Runs once the view exists, so every step here can use requireView(). The order matters: the
     * edit check and updatedDemandCard must read the model before it is reset, and the toolbar and
     * list adapter are set up whether or not a fetch starts.
     */
    override fun onCreateFinished() {
        (activity as CustomerMainPageActivity).setBottomNavigationBar(false)
        customerDemandCardController = CustomerDemandCardController(requireContext())
        // Read before the reset below, so it sees the edit type left on the model when this method
        // starts.
        val isEdited = demandDetailModel.demandType == DemandType.NOTE_EDITED || demandDetailModel.demandType == DemandType.PHOTO_EDITED ||
            demandDetailModel.demandType == DemandType.SERVICEMAN_EDITED
        if (isEdited) {
            // The content stays hidden until a fetch returns; fetchDemandDetail sets it visible
            // again in its callback.
            requireView().findViewById<NestedScrollView>(R.id.container)?.visibility = View.GONE
            // Must run before destroy(), because it reads the note, photos and servicemen of the
            // pending edit from the model.
            updatedDemandCard()
        }
        DemandDetailModel.newInstance.destroy()
        demandDetailModel = DemandDetailModel.newInstance
        // The next screen opened from here receives a fresh model marked EDIT, not the edit type
        // that was just handled.
        demandDetailModel.demandType = DemandType.EDIT
        configuareToolbar()
        // After an edit the fetch is left to updatedDemandCard's callback, so only one request for
        // the detail goes out.
        if (!isEdited) fetchDemandDetail(demandId)
        // Registered after the fetch starts. configuareStatus later sets the switch state from the
        // data, while this listener sends user toggles to the server.
        requireView().findViewById<SwitchButton>(R.id.sbDemand)?.setOnCheckedChangeListener(this)
        injectDemandCardAdapter()
    }

    /**
     * Creates the horizontal serviceman adapter once per view. fetchDemandDetail only feeds it
     * data and canAddServiceman, and the listener below turns taps into navigation.
     */
    private fun injectDemandCardAdapter() {
        demandCardServicemanHorizontalAdapter = DemandCardServicemanHorizontalAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvServicemanList).apply {
            adapter = demandCardServicemanHorizontalAdapter
        }

        demandCardServicemanHorizontalAdapter?.setDemandCardServicemanListener(object : DemandCardServicemanHorizontalAdapter.DemandCardServicemanListener {
            // Opens the serviceman picker on top of this screen. An edit made there comes back
            // through the shared model and is handled on the next onCreateFinished.
            override fun addServiceman() {
                NavigationHelper.addFragmentWithBackStack(
                    this@CustomerDemandDetailFragment.requireFragmentManager(),
                    DemandServicemanFragment.newInstance()
                )
            }

            override fun clickItem(demandDetailServiceman: DemandDetailServiceman) {
                // A serviceman whose card still has this status only gets an information dialog
                // with empty callbacks. Any other status opens the chat for this demand and that
                // serviceman.
                if (demandDetailServiceman.demandCardStatusId == "lnH1Ud6xztg=") {
                    StatusCustomDialog(
                        requireContext(),
                        R.drawable.ic_popup_warning,
                        "Seçtiğiniz usta talebinizi henüz değerlendirmedi.",
                        "Talebinize dönüş yapılacaktır.",
                        "Tamam",
                        null,
                        object : StatusCustomDialog.OnActionListener {
                            override fun onDone() {
                            }

                            override fun onCancel() {
                            }
                        }
                    ).show()
                } else {
                    // If the fragment has no fragment manager at tap time, the chat is not opened.
                    this@CustomerDemandDetailFragment.fragmentManager?.let { fragmentManager ->
                        NavigationHelper.addFragmentWithBackStack(
                            fragmentManager,
                            CustomerChatFragment.newInstance(
                                null,
                                this@CustomerDemandDetailFragment.demandId,
                                demandDetailServiceman.servicemanId
                            )
                        )
                    }

                }
            }

        })
    }

    /**
     * Sends the edit that was made on the shared model. Photos and servicemen are collected only
     * for their own edit type, and the note is always sent. Either result triggers a refetch,
     * and a failed one also shows a toast that matches the edit type.
     */
    private fun updatedDemandCard() {
        // Stays empty unless the edit was a photo edit, so the request carries photos only for
        // that edit type.
        val photo = mutableListOf<String>()
        if (demandDetailModel.demandType == DemandType.PHOTO_EDITED) {
            photo.addAll(demandDetailModel.photo)
        }
        // The note on the model is sent whatever the edit type; it may be null.
        val description: String? = demandDetailModel.demandNote ?: null
        val serviceman = mutableListOf<String>()
        if (demandDetailModel.demandType == DemandType.SERVICEMAN_EDITED) {
            // Only the ids of the selected servicemen are sent, and only for a serviceman edit.
            serviceman.addAll(demandDetailModel.serviceman.map { servicemanModel -> servicemanModel.id })
        }
        // Kept here: onCreateFinished replaces demandDetailModel before the answer comes back.
        val editType = demandDetailModel.demandType
        // The switch argument is null here, so this request changes content only; onCheckedChanged
        // sends the switch on its own.
        customerDemandCardController?.let {
            it.demandUpdate(
                demandId,
                null,
                description,
                serviceman,
                photo,
                object : IDataListener<Boolean> {
                    override fun onDataLoaded(data: Boolean) {
                        // Refetches on success and on failure alike, and the hidden content
                        // reappears only once that fetch lands.
                        fetchDemandDetail(demandId)
                        // The toast needs resources, which would throw on a fragment that is no
                        // longer attached.
                        if (!isAdded) return
                        // When the update fails, editType picks the toast text; EDIT or any other
                        // type shows nothing.
                        if (!data) {
                            when (editType) {
                                DemandType.NOTE_EDITED -> {
                                    customerDemandCardController?.showWarningToast(resources.getString(R.string.error_update_demand_note))
                                }
                                DemandType.PHOTO_EDITED -> {
                                    customerDemandCardController?.showWarningToast(resources.getString(R.string.error_update_demand_photo))
                                }
                                DemandType.SERVICEMAN_EDITED -> {
                                    customerDemandCardController?.showWarningToast(resources.getString(R.string.error_update_demand_serviceman))
                                }
                                else -> {
                                }
                            }

                        }
                    }
                })
        }
    }

    /**
     * Sends only the new switch state, with a null note and empty serviceman and photo lists. The
     * result is ignored, and no refetch follows.
     */
    override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
        customerDemandCardController?.let {
            it.demandUpdate(
                demandId,
                isChecked,
                null,
                mutableListOf(),
                mutableListOf(),
                object : IDataListener<Boolean> {
                    override fun onDataLoaded(data: Boolean) {
                    }
                })
        }
    }

    /**
     * Reads the demand id before onCreateFinished uses it for the first fetch; without arguments
     * the default value stays.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            demandId = it.getString(CustomerDemandDetailFragment.ARG_DEMAND_ID)!!
        }
    }

    /**
     * Sets the switch from the boost flag and then changes layout for one of three known status
     * values. Any other status leaves every view as the layout or an earlier call left it.
     */
    private fun configuareStatus(statusCode: String, boostView: Boolean) {
        // The switch is set before the branches, so it follows boostView in every status, the
        // unknown ones included.
        requireView().findViewById<SwitchButton>(R.id.sbDemand)?.isChecked = boostView
        when (statusCode) {
            "lnH1Ud6xztg=" -> {
                if (requireView().findViewById<ImageView>(R.id.editNote) != null)
                    requireView().findViewById<ImageView>(R.id.editNote).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.editPhoto).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llAddServiceman).visibility = View.VISIBLE
                showHidePublishedBillBoard(false)
                requireView().findViewById<LinearLayout>(R.id.rlShareDemand).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.containerStatus).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.containerCompletedServiceman)?.visibility = View.GONE
            }
            "U2tto5SMPfg=" -> {
                requireView().findViewById<ImageView>(R.id.editNote).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.editPhoto).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llAddServiceman).visibility = View.GONE
                showHidePublishedBillBoard(boostView)
                requireView().findViewById<LinearLayout>(R.id.rlShareDemand).visibility = View.GONE
                requireView().findViewById<View>(R.id.vStatus).setBackgroundColor(Color.parseColor("#7ed321"))
                requireView().findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#7ed321"))
                requireView().findViewById<TextView>(R.id.tvStatus).text = "Tamamlandı"
                requireView().findViewById<FrameLayout>(R.id.containerStatus).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.containerCompletedServiceman)?.visibility = View.VISIBLE
            }
            "L2szd8IdI11SlashRep11E=" -> {
                requireView().findViewById<ImageView>(R.id.editNote).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.editPhoto).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llAddServiceman).visibility = View.GONE
                showHidePublishedBillBoard(boostView)
                requireView().findViewById<LinearLayout>(R.id.rlShareDemand).visibility = View.GONE
                requireView().findViewById<View>(R.id.vStatus).setBackgroundColor(Color.parseColor("#ff3b30"))
                requireView().findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#ff3b30"))
                requireView().findViewById<TextView>(R.id.tvStatus).text = "İptal Edildi"
                requireView().findViewById<FrameLayout>(R.id.containerStatus).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.containerCompletedServiceman)?.visibility = View.GONE
            }
        }
    }

    private fun showHidePublishedBillBoard(isPublish: Boolean) {
        if (isPublish) {
            requireView().findViewById<FrameLayout>(R.id.flSharedBill).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.flSharedBill).visibility = View.GONE
        }
    }

    /**
     * Fetches only while isSafeFragment passes and the controller exists. Otherwise the call does
     * nothing, and neither the screen nor the shared model is updated.
     */
    fun fetchDemandDetail(demandId: String) {
        if (isSafeFragment(this)) {
            customerDemandCardController?.let {
                it.fetchDemandDetail(demandId, object : IDataListener<DemandCardDetail> {
                    override fun onDataLoaded(data: DemandCardDetail) {
                        // Checked again because the answer can arrive after the view is gone, and
                        // every step below calls requireView().
                        if (!isSafeFragment(this@CustomerDemandDetailFragment)) return
                        requireView().findViewById<NestedScrollView>(R.id.container)?.visibility = View.VISIBLE
                        demandCardDetail = data
                        commentId=data.servicemans.firstOrNull()?.commentId.toString()
                        demandDetailModel.demandNote = data.note
                        // The photo list is cleared before the fetched ids are added, so repeated
                        // fetches do not pile up photos on the model.
                        demandDetailModel.clearPhoto()
                        demandDetailModel.addPhoto(data.photos.map { demandDetailPhoto -> demandDetailPhoto.photoId }.toMutableList())
                        // The adapter allows adding servicemen only when the demand is in the
                        // editable state.
                        demandCardServicemanHorizontalAdapter?.canAddServiceman = data.statusId == "lnH1Ud6xztg="
                        demandCardServicemanHorizontalAdapter?.setData(data.servicemans)
                        subServiceId = data.subCategoryId
                        // The category names and the location below arrive through callbacks, so
                        // the model's cat, subCat and location fill in after this method has
                        // returned.
                        ServiceHelper.getServiceNameWithId(
                            requireContext(),
                            data.mainCategoryId,
                            data.subCategoryId,
                            object : IDataListener<HashCategory> {
                                override fun onDataLoaded(hashCategory: HashCategory) {
                                    demandDetailModel.cat =
                                        SelectedService(data.mainCategoryId.toString(), hashCategory.mainServiceName.toString())
                                    demandDetailModel.subCat =
                                        SelectedService(data.subCategoryId.toString(), hashCategory.serviceName.toString())
                                }
                            }
                        )
                        demandDetailModel.servicemanIDs.addAll(data.servicemans.map { demandDetailServiceman -> demandDetailServiceman.servicemanId })
                        ServiceHelper.getLocationWithId(
                            requireContext(),
                            data.cityId,
                            data.countyId,
                            object : IDataListener<UserLocation> {
                                override fun onDataLoaded(userLocation: UserLocation) {
                                    demandDetailModel.location = userLocation
                                }

                            })
                        // Stored for morePopup. The same check then picks the serviceman whose
                        // profile the popup's new-demand item opens.
                        statusId = data.statusId
                        if (statusId == "U2tto5SMPfg=" && data.servicemans.isNotEmpty()) {
                            selectedServicemanId = data.servicemans[0].servicemanId
                        }
                        // The views are drawn from the data after the model is filled; the photo
                        // grid is rebuilt last.
                        configuareUI(data)
                        convertPhotoData(data.photos)
                    }
                })
            }
        }
    }

    /**
     * Rebuilds the grid list from scratch, one entry per photo id in the given order, and replaces
     * the adapter. An empty list leaves an empty grid.
     */
    fun convertPhotoData(photos: List<DemandDetailPhoto>) {
        imageGridViewerList.clear()
        photos.forEach { demandDetailPhoto ->
            imageGridViewerList.add(
                ImageGridViewerModel(
                    ImageGridViewerModel.ImageType.IMAGE,
                    demandDetailPhoto.photoId,
                    -1
                )
            )

        }
        injectPhotoAdapter()
    }


    /**
     * Sets status, note, category and location for every demand. The finished-serviceman card and
     * the rating block are filled only for the "Tamamlandı" status with at least one serviceman,
     * using the first one.
     */
    fun configuareUI(data: DemandCardDetail) {
        configuareStatus(data.statusId, data.isPublishedBillBoard)
        requireView().findViewById<TextView>(R.id.tvNote)?.text = data.note
        if (data.statusId == "U2tto5SMPfg=" && data.servicemans.isNotEmpty()) {
            ProfileImageHelper().servicemanRoundedImage(
                data.servicemans[0].photoId,
                requireView().findViewById<SquareImageView>(R.id.ivCompletedServicemanProfile)
            )
            requireView().findViewById<TextView>(R.id.tvCompletedServicemanName)?.text =
                data.servicemans[0].firstName + " " + data.servicemans[0].lastName
            if (data.servicemans[0].isHaveCertificate) {
                requireView().findViewById<ImageView>(R.id.tvCompletedServicemanRosette)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.tvCompletedServicemanRosette)?.visibility = View.GONE
            }

            // Html.fromHtml renders the <b> tag, so only the number after the label shows in bold.
            requireView().findViewById<TextView>(R.id.tvCompletedServicemanCount).text = Html.fromHtml(
                "Tamamlanmış iş: <b>" + data.servicemans[0].servicemanCompletedDemandCount + "</b>"
            )
            requireView().findViewById<TextView>(R.id.tvCompletedServicemanLastLogin).text = Html.fromHtml(
                "Son Görülme: <b>" + data.servicemans[0].servicemanLastLogin + "</b>"
            )
            // A score of 0 means the demand has no rating yet. It shows the rate button and hides
            // the comment block; any other score shows the stars, the comment and the edit icon.
            rateServiceman = data.servicemans[0].demandCardRatingScore == 0
            if (rateServiceman) {
                requireView().findViewById<LinearLayout>(R.id.commentContainer)?.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivEditRateAndComment)?.visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.flRateDemand)?.visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.flRateDemand)?.setOnClickListener(this)
            } else {
                requireView().findViewById<FrameLayout>(R.id.flRateDemand)?.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivEditRateAndComment)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.commentContainer)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivEditRateAndComment)?.setOnClickListener(this)
                // The star row is emptied before printRatingScore adds five views again, so a
                // refetch does not add a second row of stars.
                requireView().findViewById<LinearLayout>(R.id.llRatingScore)?.removeAllViews()
                printRatingScore(data.servicemans[0].demandCardRatingScore)
                // An empty or null comment hides its text view, while the date line is still set,
                // to "" when regDate is null.
                if (data.servicemans[0].comment.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tvComment)?.visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tvComment)?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvComment)?.text = data.servicemans[0].comment.toString()
                }
                requireView().findViewById<TextView>(R.id.tvCommentDate)?.text = data.servicemans[0].regDate
                    ?: ""
            }
        }
        // Both lookups answer through callbacks that call requireView(), so they expect the view
        // to still exist when they return.
        ServiceHelper.getServiceNameWithId(
            requireContext(),
            data.mainCategoryId,
            data.subCategoryId,
            object : IDataListener<HashCategory> {
                override fun onDataLoaded(demandCat: HashCategory) {
                    requireView().findViewById<TextView>(R.id.tvCategory)?.text =
                        StringTools.capitalizeFirstCharacters(demandCat.mainServiceName.toString())
                    requireView().findViewById<TextView>(R.id.tvSubCategory)?.text =
                        StringTools.capitalizeFirstCharacters(demandCat.serviceName.toString())
                }
            }
        )
        ServiceHelper.getLocationWithId(requireContext(), data.cityId, data.countyId, object : IDataListener<UserLocation> {
            override fun onDataLoaded(demandLocation: UserLocation) {
                requireView().findViewById<TextView>(R.id.tvLocation)?.text =
                    StringTools.capitalizeFirstCharacters(demandLocation.cityName.toString()) + ", " + StringTools.capitalizeFirstCharacters(
                        demandLocation.countyName.toString()
                    )
            }

        })
    }

    /**
     * Always adds five stars and fills the first ratingScore of them. For example, 3 gives filled
     * at i = 0, 1, 2 and empty at 3 and 4; 0 or a negative score gives five empty stars, and 7
     * gives five filled.
     */
    private fun printRatingScore(ratingScore: Int) {
        for (i in 0..4) {
            if (i <= ratingScore - 1 && ratingScore != 0) {
                val imageView = ImageView(requireContext())
                imageView.adjustViewBounds = true
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_blue_star_selected
                    )
                )
                requireView().findViewById<LinearLayout>(R.id.llRatingScore)?.addView(imageView)
            } else {
                val imageView = ImageView(requireContext())
                imageView.adjustViewBounds = true
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_blue_star
                    )
                )
                requireView().findViewById<LinearLayout>(R.id.llRatingScore)?.addView(imageView)
            }
        }
    }

    /**
     * Builds a new adapter over the shared list each time it is called, instead of notifying the
     * old one.
     */
    private fun injectPhotoAdapter() {
        imageAdapter = ImageGridViewerAdapter(requireContext(), imageGridViewerList, true)
        imageAdapter?.isEditMode(true)
        requireView().findViewById<RecyclerView>(R.id.rvImageViewer)?.let {
            it.adapter = imageAdapter
        }
    }

    /**
     * Only these three taps are registered here. The toolbar taps are set in configuareToolbar and
     * the rating taps in configuareUI, and all of them go to onClick.
     */
    override fun initListeners() {
        requireView().findViewById<ImageView>(R.id.demandInfo)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.editPhoto)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.editNote)?.setOnClickListener(this)
    }


    private fun configuareToolbar() {
        requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Talep Detay"
        requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivFav)?.setImageResource(R.drawable.ic_more)
        requireView().findViewById<ImageView>(R.id.ivFav)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivFav)?.setOnClickListener(this)
    }

    /**
     * The message holds HTML paragraphs and an inline color style, so InfoDialog is expected to
     * render it as HTML.
     */
    private fun infoDialog() {
        InfoDialog.Builder(requireActivity())
            .setTitle("İlan Panosu Nedir?")
            .setMessage("İlan Panosu; bölgenizde ilgili kategoride hizmet veren tüm ustaların talebinizi görüntüleyebildiği bir alandır." +
                    "<p>Bu talebinizi daha fazla usta görsün ve teklif iletsin istiyorsanız, “İlan Panosu”nda paylaşabilirsiniz.</p>" +
                    "<p style=\"color: #ff7f00;\"><i>*En fazla 10 Usta, talebinize teklif verebilir.</i></p>")
            .setPositiveButtonText("Tamam", null)
            .show()
    }

    /**
     * Shows menu items for the current statusId only. Items not set visible here keep the
     * visibility the menu resource gives them, and a status outside the three known values adds
     * none.
     */
    private fun morePopup(view: View) {
        val popupMenu = PopupMenu(requireContext(), view)
        popupMenu.menuInflater.inflate(R.menu.customer_demand_action, popupMenu.getMenu())
        // For the editable state, the complete item is shown as soon as any listed serviceman's
        // card has the "Tamamlandı" status value.
        if (statusId == "lnH1Ud6xztg=") {
            demandCardDetail?.let {
                it.servicemans.forEach {
                    if (it.demandCardStatusId == "U2tto5SMPfg=") {
                        popupMenu.getMenu().findItem(R.id.action_complated).setVisible(true)
                        // return@let leaves only the let block, so the new-serviceman and cancel
                        // items below are shown in both cases.
                        return@let
                    }
                }
            }
            popupMenu.getMenu().findItem(R.id.action_new_serviceman).setVisible(true)
            popupMenu.getMenu().findItem(R.id.action_canceled).setVisible(true)
        } else if (statusId == "U2tto5SMPfg=") {
            popupMenu.getMenu().findItem(R.id.action_redemand).setVisible(true)
            popupMenu.getMenu().findItem(R.id.action_serviceman_new_demand).setVisible(true)
            popupMenu.getMenu().findItem(R.id.action_delete).setVisible(true)
            // The rate item appears only when configuareUI found the first serviceman still
            // unrated.
            if (rateServiceman) {
                popupMenu.getMenu().findItem(R.id.action_serviceman_rate).setVisible(true)
            }
        } else if (statusId == "L2szd8IdI11SlashRep11E=") {
            popupMenu.getMenu().findItem(R.id.action_redemand).setVisible(true)
            popupMenu.getMenu().findItem(R.id.action_delete).setVisible(true)
        }
        // Each branch either opens a screen, shows a dialog or calls the controller; the listener
        // returns true for every item, handled or not.
        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                when (item?.itemId) {
                    R.id.action_complated -> {
                        NavigationHelper.addFragmentWithBackStack(
                            requireFragmentManager(),
                            CustomerDemandCardComplateFragment.newInstance(demandId)
                        )
                    }
                    // Marks the shared model as SEARCH and then adds the five create-demand
                    // screens one after another, the detail screen last.
                    R.id.action_redemand -> {
                        DemandDetailModel.newInstance.demandType = DemandType.SEARCH
                        // DemandCat
                        NavigationHelper.addFragmentWithBackStack(requireFragmentManager(), DemandSubServiceFragment.newInstance())
                        // Location
                        NavigationHelper.addFragmentWithBackStack(requireFragmentManager(), DemandLocationFragment.newInstance())
                        // Note
                        NavigationHelper.addFragmentWithBackStack(requireFragmentManager(), DemandNoteFragment.newInstance())
                        // Photo
                        NavigationHelper.addFragmentWithBackStack(requireFragmentManager(), DemandPhotoFragment.newInstance())
                        // Demand Card Detail
                        NavigationHelper.addFragmentWithBackStack(requireFragmentManager(), DemandDetailFragment.newInstance())
                    }
                    R.id.action_serviceman_new_demand -> {
                        // Marks the shared model as GUIDE and opens the profile of
                        // selectedServicemanId, which is the first serviceman of a finished
                        // demand, or "-1" when there was none.
                        DemandDetailModel.newInstance.demandType = DemandType.GUIDE
                        NavigationHelper.startCustomerServicemanProfileFragment(
                            fm = requireFragmentManager(),
                            id = selectedServicemanId,
                            beforePageId = 1,
                            serviceId = "-1",
                            serviceName = null,
                            serviceman = null,
                            isSelected = false,
                            userLocation = null
                        )
                    }
                    R.id.action_serviceman_rate -> {
                        showRateServicemanDialog()
                    }
                    R.id.action_new_serviceman -> {
                        NavigationHelper.addFragmentWithBackStack(requireFragmentManager(), DemandServicemanFragment.newInstance())
                    }

                    // Refetches after the cancel dialog reports back, whatever value it reports.
                    R.id.action_canceled -> {
                        customerDemandCardController?.let {
                            it.demandCancelDialog(demandId,object:IDataListener<Boolean>{
                                override fun onDataLoaded(data: Boolean) {
                                    fetchDemandDetail(demandId)
                                }
                            })
                        }
                    }
                    R.id.action_delete -> {
                        customerDemandCardController?.let {
                            it.demandRemoveDialog(mutableListOf(demandId), object : IDataListener<Boolean> {
                                override fun onDataLoaded(data: Boolean) {
                                    // Leaves this screen once the remove dialog reports back, even
                                    // when the value is false.
                                    fragmentManager?.popBackStack()
                                }
                            })
                        }
                    }
                }
                return true
            }
        })
        popupMenu.show()
    }

    /**
     * One handler for every registered view; an id with no branch is ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.demandInfo -> {
                infoDialog()
            }
            R.id.ivFav -> {
                // The popup is anchored to the same toolbar icon that was tapped.
                morePopup(requireView().findViewById<ImageView>(R.id.ivFav))
            }
            R.id.flRateDemand -> {
                showRateServicemanDialog()
            }
            R.id.editPhoto -> {
                NavigationHelper.addFragmentWithBackStack(requireFragmentManager(), DemandPhotoFragment.newInstance())
            }
            R.id.editNote -> {
                NavigationHelper.addFragmentWithBackStack(requireFragmentManager(), DemandNoteFragment.newInstance())
            }
            R.id.ivEditRateAndComment->{
                showUpdateRateAndCommentServicemanDialog()
            }
            R.id.ivBack -> {
                fragmentManager?.popBackStack()
            }
        }
    }

    /**
     * Sends a first rating for the demand. On success the dialog closes, and either the rate-us
     * dialog opens or the detail is fetched again; on failure a toast shows and the dialog stays
     * open for another try.
     */
    fun showRateServicemanDialog() {
        val demandCardRateAndCommentDialog = DemandCardRateAndCommentDialog(parent!!, true)
        demandCardRateAndCommentDialog.setOnDemandCardRateAndCommentListener(object : DemandCardRateAndCommentDialog.OnDemandCardRateAndCommentListener {
            override fun saveData(ratingScore: Int, comment: String) {
                customerDemandCardController?.let {
                    it.demandCardRate(
                        demandId,
                        comment,
                        ratingScore,
                        object : IDataListener<Boolean> {
                            override fun onDataLoaded(data: Boolean) {
                                if (data) {
                                    demandCardRateAndCommentDialog.dismiss()
                                    // A score above 3 opens the rate-us dialog only while
                                    // isFirstRateUs is still true, so 4 or 5 asks once and 3 goes
                                    // straight to the refetch. Both buttons of that dialog refetch
                                    // too.
                                    if (ratingScore > 3 && AppcentApplication.clientPreferences.isFirstRateUs) {
                                        showRateUsDialog()
                                    } else {
                                        fetchDemandDetail(demandId)
                                    }
                                } else {
                                    customerDemandCardController?.showWarningToast(resources.getString(R.string.error_demand_card_rate))
                                }
                            }
                        })
                }
            }
        })
        demandCardRateAndCommentDialog.show()
    }

    /**
     * Shown only while a context is present. Both buttons dismiss the dialog and refetch the
     * detail, but only the rate button clears isFirstRateUs, so "later" leaves the prompt to
     * appear again after a later high score.
     */
    fun showRateUsDialog() {
        context?.let {
            val dialog = InfoDialog.Builder(it)
            dialog.setTitle(resources.getString(R.string.rate_us_popup_title))
            dialog.setMessage(resources.getString(R.string.rate_us_popup_desc))
                .setImage(R.mipmap.ic_launcher)
                .setTitleGravity(Gravity.CENTER)
                .setPositiveButtonText(resources.getString(R.string.rate_us), object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        AppcentApplication.clientPreferences.isFirstRateUs = false
                        // Tries the store app's market: link first and falls back to the web store
                        // page when no activity can handle it.
                        val uri: Uri = Uri.parse("market://details?id=" + context?.packageName)
                        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                        try {
                            startActivity(goToMarket)
                        } catch (e: ActivityNotFoundException) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context?.packageName)))
                        }
                        dialog.dismiss()
                        fetchDemandDetail(demandId)
                    }
                })
                .setNegativeButtonText(resources.getString(R.string.later), object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        dialog.dismiss()
                        fetchDemandDetail(demandId)
                    }
                })
                .show()

        }
    }

    /**
     * Same flow as showRateServicemanDialog, but it updates the existing rating using the
     * commentId stored by the last fetch.
     */
    private fun showUpdateRateAndCommentServicemanDialog(){
        val demandCardRateAndCommentDialog = DemandCardRateAndCommentDialog(parent!!, true)
        demandCardRateAndCommentDialog.setOnDemandCardRateAndCommentListener(object : DemandCardRateAndCommentDialog.OnDemandCardRateAndCommentListener {
            override fun saveData(ratingScore: Int, comment: String) {
                println("commentId $commentId")
                customerDemandCardController?.let {
                    it.updateDemandCardRateAndComment(
                        commentId,
                        demandId,
                        comment,
                        ratingScore,
                        object : IDataListener<Boolean> {
                            override fun onDataLoaded(data: Boolean) {
                                if (data) {
                                    demandCardRateAndCommentDialog.dismiss()
                                    if (ratingScore > 3 && AppcentApplication.clientPreferences.isFirstRateUs) {
                                        showRateUsDialog()
                                    } else {
                                        fetchDemandDetail(demandId)
                                    }
                                } else {
                                    customerDemandCardController?.showWarningToast(resources.getString(R.string.error_demand_card_rate))
                                }
                            }
                        })
                }
            }
        })
        demandCardRateAndCommentDialog.show()

    }

    /**
     * newInstance is the way to create this fragment with a demand id; onCreate reads that id back
     * under ARG_DEMAND_ID.
     */
    companion object {

        private const val ARG_DEMAND_ID = "ARG_DEMAND_ID"

        @JvmStatic
        fun newInstance(id: String): CustomerDemandDetailFragment {
            // The id goes into the arguments bundle, so it is read from that bundle again whenever
            // the fragment is created.
            val fragment = CustomerDemandDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_DEMAND_ID, id)
                }
            }
            return fragment
        }
    }
}
