/*
 * Renders the summary step of a demand-creation flow from a DemandDetailModel obtained when the
 * fragment's view is created, showing category, subcategory, location, note, photos and, for GUIDE
 * or FAV demands, a card for the first selected serviceman. onCreateFinished creates the
 * controller, resets the photo list and the serviceman selection, then builds the adapter, toolbar
 * and UI in that order. The next button sends guests to LoginActivity, submits GUIDE and FAV
 * demands straight to the selected servicemen through DemandServicemanController, and otherwise
 * pushes DemandServicemanFragment. The other summary rows and the toolbar pop the back stack a
 * fixed number of times to reach earlier steps.
 */
package com.obsalin.fragment.customer.createDemandNew.DemandDetail

import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.activity.LoginActivity.LoginActivity
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandServiceman.DemandServicemanController
import com.obsalin.fragment.customer.createDemandNew.DemandServiceman.DemandServicemanFragment
import com.obsalin.fragment.customer.createDemandNew.DemandType
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.customer.demand.CreateDemandResponse
import com.obsalin.utils.IDataListener
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools
import com.obsalin.view.ImageGridViewer.ImageGridViewerAdapter
import com.obsalin.view.ImageGridViewer.ImageGridViewerModel

import kotlinx.android.synthetic.main.fragment_demand_detail.*

class DemandDetailFragment : BaseFragment() {

    override fun getViewId(): Int = R.layout.fragment_demand_detail

    companion object {
        @JvmStatic
        fun newInstance() = DemandDetailFragment()
    }

    // Created in onCreateFinished; because it is lateinit, any click handled before that point
    // would throw.
    internal lateinit var demandServicemanController: DemandServicemanController
    // Reassigned from DemandDetailModel.getNewInstance() on every onCreateFinished, so the screen
    // always reflects the model's state at view creation.
    internal var demandDetailModel: DemandDetailModel? = null
    private var imageAdapter: ImageGridViewerAdapter? = null
    // The same list object is handed to the adapter in injectAdapter, and addImage appends to it
    // and notifies, so it must be mutated in place rather than replaced.
    private val imageGridViewerList = mutableListOf<ImageGridViewerModel>()

    override fun onCreateFinished() {

        demandServicemanController = DemandServicemanController(context!!)

        (activity as? CustomerMainPageActivity)!!.setBottomNavigationBar(false)

        // Emptied before configureUI adds the photos again, so a recreated view does not show each
        // photo twice.
        imageGridViewerList.clear()

        demandDetailModel = DemandDetailModel.getNewInstance()
        // Only GUIDE and FAV demands arrive with a serviceman already chosen; for every other type
        // any earlier selection is dropped so the choice is made fresh in
        // DemandServicemanFragment.
        if (demandDetailModel?.demandType != DemandType.GUIDE && demandDetailModel?.demandType != DemandType.FAV) {
            demandDetailModel?.clearSelectedServiceman()
        }

        // injectAdapter must run before configureUI, because addImage notifies whichever adapter
        // is set at that moment and skips the notify when it is still null.
        injectAdapter()
        configureToolbar()
        configureUI()

    }

    private fun injectAdapter() {

        val list = imageGridViewerList
        imageAdapter = ImageGridViewerAdapter(context!!, list, true)
        rvImageViewer?.adapter = imageAdapter

    }

    private fun configureToolbar() {

        demandToolbar?.setTitle("TALEP ÖZETİ")
        demandToolbar?.setBackText("Fotoğraf Ekle | " + demandDetailModel?.subCat?.title)
        // Close pops five entries to leave the whole flow, while back pops one, the same depth
        // that llPhoto uses in onClick.
        demandToolbar?.setCloseListener {

            fragmentManager?.popBackStack()
            fragmentManager?.popBackStack()
            fragmentManager?.popBackStack()
            fragmentManager?.popBackStack()
            fragmentManager?.popBackStack()
        }
        demandToolbar?.setBackListener {

            fragmentManager?.popBackStack()
        }
        // Marks this screen as step 4 in the toolbar's progress display.
        demandToolbar?.setStep(4)
    }

    private fun configureUI() {
        // A null category or title goes through toString() as the text "null", which is then
        // capitalized like any other title.
        tvCategory?.text = demandDetailModel?.cat?.title.toString().capitalize()
        tvSubCategory?.text = demandDetailModel?.subCat?.title.toString().capitalize()
        // City and county are each capitalized separately and joined by a comma with no space
        // between them.
        tvLocation?.text = StringTools.capitalizeFirstCharacters(
            demandDetailModel?.location?.cityName.toString()
        ) + "," + StringTools.capitalizeFirstCharacters(
            demandDetailModel?.location?.countyName.toString()
        )
        tvNote?.text = demandDetailModel?.demandNote.toString()

        // The photo list is forced non-null, so the flow must have set it, even if empty, before
        // this screen opens.
        addImage(demandDetailModel?.photo!!)

        // GUIDE and FAV demands show the serviceman card and label the button to send at once;
        // every other type hides the card and the button leads on to finding a serviceman.
        if (demandDetailModel?.demandType == DemandType.GUIDE || demandDetailModel?.demandType == DemandType.FAV) {
            llServiceman?.visibility = View.VISIBLE
            tvNext?.text = "Gönder"

            configureServicemanCard()
        } else {
            llServiceman?.visibility = View.GONE
            tvNext?.text = "Usta Bul"
        }
    }

    private fun configureServicemanCard() {
        demandDetailModel?.let {
            // With no serviceman the card keeps its layout defaults; only the first entry is
            // shown, although onClick sends the demand to every selected id.
            if (it.serviceman.isNullOrEmpty()) return

            ProfileImageHelper().servicemanRoundedImage(it.serviceman!![0].photoId, ivPhoto)
            tvServicemanName?.text = StringTools.capitalizeFirstCharacters(it.serviceman!![0].firstName + " " + it.serviceman!![0].lastName)
            // A haveCertificate value of exactly 1 shows the badge; any other value hides it.
            ivServicemanCertificate.visibility = when (it.serviceman!![0].haveCertificate) {
                1 -> View.VISIBLE
                else -> View.GONE
            }
            // toInt() truncates the decimal score, so 3.7 draws three orange stars, while
            // tvRatingScore below still shows 3.7.
            printServicemanScore(it.serviceman!![0].ratingScoreDecimal!!.toInt())

            tvRatingScore?.text = it.serviceman!![0].ratingScoreDecimal.toString()
            // Html.fromHtml parses the string so the count appears in bold.
            tvServicemanCompletedRequestCount?.text = Html.fromHtml("Tamamlanmış iş: <b>${it.serviceman!![0].completedRequestCount}</b>")

            tvServicemanLastLogin?.text = Html.fromHtml("Son Görülme: <b>${it.serviceman!![0].lastLogin}</b>")
        }

    }

    private fun printServicemanScore(ratingScore: Int) {
        // Five star slots are filled and the first ratingScore of them are orange: a score of 3
        // gives indexes 0 to 2 orange and 3 to 4 gray, 0 gives all gray, and anything above 5
        // gives five orange. Stars are appended to llRatingScore without removing existing
        // children.
        for (index in 0..4) {
            // parent is used as the Context for the views and drawables, so no stars are added
            // while it is null.
            parent?.let {
                if (index <= ratingScore - 1 && ratingScore != 0) {
                    val imageView = ImageView(it)
                    imageView.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.ic_orange_star))
                    llRatingScore?.addView(imageView)
                } else {
                    val imageView = ImageView(it)
                    imageView.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.ic_gray_star))
                    llRatingScore?.addView(imageView)
                }
            }
        }
    }

    // Each path becomes an IMAGE entry, and a single notifyDataSetChanged after the loop redraws
    // the whole grid.
    private fun addImage(photoList: List<String>) {
        photoList.forEach {
            imageGridViewerList.add(ImageGridViewerModel(ImageGridViewerModel.ImageType.IMAGE, it))
        }
        imageAdapter?.notifyDataSetChanged()
    }

    // All five views route to onClick, which dispatches on the view id.
    override fun initListeners() {
        rlNext?.setOnClickListener(this)
        tvNote?.setOnClickListener(this)
        tvLocation?.setOnClickListener(this)
        llPhoto?.setOnClickListener(this)
        llCategory?.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        // Tapping a summary row pops back to the step where that value is edited
        when (p0?.id) {
            R.id.rlNext -> {
                // Guests cannot submit a demand; they are sent to LoginActivity with flags marking
                // the customer role and entry from the profile, and nothing is sent to the server.
                if (AppcentApplication.clientPreferences.getIsCustomerGuest()) {
                    LogFirebaseEvent("Cs_Search_Handyman")
                    startActivity(
                        Intent(parent!!, LoginActivity::class.java)
                            .putExtra("isCustomer", AppcentApplication.clientPreferences.isCustomer())
                            .putExtra("isFromCustomerProfile", true)
                    )
                } else {
                    if (demandDetailModel?.demandType == DemandType.GUIDE || demandDetailModel?.demandType == DemandType.FAV) {
                        // Every field is forced with !!, so a missing subcategory, city, county,
                        // photo list or serviceman list throws here. Serviceman ids are
                        // deduplicated first, so [7, 7, 9] sends [7, 9].
                        demandServicemanController.servicemanMultiDemand(
                            demandDetailModel?.subCat?.id!!,
                            demandDetailModel?.location?.cityId!!,
                            demandDetailModel?.location?.countyId!!,
                            demandDetailModel?.demandNote.toString(),
                            false,
                            demandDetailModel?.photo!!,
                            demandDetailModel?.serviceman?.map { it.id }?.distinct()?.toMutableList()!!,
                            object : IDataListener<CreateDemandResponse> {
                                override fun onDataLoaded(data: CreateDemandResponse) {

                                    // A messageType of 1 is treated as success; any other value
                                    // shows the server's message as a warning toast.
                                    if (data.messageType == 1) {
                                        // If the fragment is already detached when the response
                                        // arrives, the result is dropped without any dialog.
                                        val ctx = context ?: return
                                        StatusCustomDialog(
                                                ctx,
                                                R.drawable.popup_success,
                                                "Talebiniz seçmiş olduğunuz usta/ustalara başarıyla iletildi.",
                                                "Size dönüş yapan ustaları mesajlarım sayfasından takip edebilirsiniz.",
                                                "Tamam",
                                                null,
                                                object : StatusCustomDialog.OnActionListener {
                                                    override fun onDone() {

                                                        // When insurance is offered, a second dialog
                                                        // follows. Both of its buttons switch to navigation
                                                        // tab 4, and accepting also opens the insurance form
                                                        // for this subcategory and the new demandCardId.
                                                        if (data.demandCardInsuranceAvaibility) {
                                                            StatusCustomDialog(
                                                                context!!,
                                                                R.drawable.ic_insurance,
                                                                null,
                                                                "Oluşturduğunuz talebi güvence altına almak için<br><b>Unico ile ücretsiz sigortalayabilirsiniz.</b>",

                                                                "ÜCRETSİZ SİGORTALA",
                                                                "ATLA",
                                                                object : StatusCustomDialog.OnActionListener {
                                                                    override fun onCancel() {
                                                                        (activity as? CustomerMainPageActivity)!!.openNavFragment(4)
                                                                    }

                                                                    override fun onDone() {
                                                                        (activity as? CustomerMainPageActivity)!!.openNavFragment(4)

                                                                        activity?.let { activity ->
                                                                            demandDetailModel?.subCat?.id?.let { subCatId ->
                                                                                NavigationHelper.startCustomerInsuranceFormActivity(activity, subCatId, data.demandCardId)
                                                                            }
                                                                        }

                                                                    }
                                                                })
                                                                .apply {
                                                                    // Not cancelable, so the user must press one of the
                                                                    // two buttons and one of the tab-switching paths
                                                                    // always runs.
                                                                    setCancelable(false)
                                                                    show()
                                                                }
                                                        } else {
                                                            (activity as? CustomerMainPageActivity)!!.openNavFragment(4)
                                                        }

                                                    }

                                                    override fun onCancel() {
                                                    }
                                                }).apply {
                                                    // The success dialog cannot be dismissed by back or
                                                    // an outside tap, so onDone is the only way forward.
                                                    setCancelable(false)
                                                    show()
                                                }
                                    } else {
                                        demandServicemanController.showWarningToast(data.message)
                                    }
                                }

                            }
                        )
                    } else {
                        // For other demand types nothing is submitted yet; the serviceman choice
                        // screen is pushed onto the back stack so back returns here.
                        LogFirebaseEvent("Cs_Choose_Handyman")
                        NavigationHelper.addFragmentWithBackStack(
                            fragmentManager!!,
                            DemandServicemanFragment.newInstance()
                        )
                    }
                }
            }
            // Pop counts follow the step order: photo is one step back, note two, location three
            // and category four, while the toolbar's close button pops five to leave the flow.
            R.id.llCategory -> {
                fragmentManager?.popBackStack()
                fragmentManager?.popBackStack()
                fragmentManager?.popBackStack()
                fragmentManager?.popBackStack()
            }
            R.id.llPhoto -> {
                fragmentManager?.popBackStack()
            }
            R.id.tvNote -> {
                fragmentManager?.popBackStack()
                fragmentManager?.popBackStack()
            }
            R.id.tvLocation -> {
                fragmentManager?.popBackStack()
                fragmentManager?.popBackStack()
                fragmentManager?.popBackStack()
            }
        }

    }



}
