/*
 * Shows one serviceman's profile for a customer and turns the screen's buttons into block,
 * favourite, comment and demand actions. onCreateFinished reads the fragment arguments and sizes
 * the views, then either fetches the profile through the controller or redraws a response it
 * already holds. showServiceman passes that single response to the print and inject helpers, and
 * those helpers fill the text, stars, certificates, reference jobs and comments. onClick then
 * works on the same shared fields (id, isBlocked, isFavorite, servicemanResponse) and on the
 * singleton DemandDetailModel. Most click paths need the profile to have loaded first, because
 * they dereference servicemanResponse or the serviceman argument with !!.
 */
package com.obsalin.fragment.customer.createDemandNew.CustomerServicemanProfileFragment

import android.content.DialogInterface
import android.graphics.Color
import android.text.Html
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.adapter.CommentAdapter
import com.obsalin.adapter.serviceman.ReferenceJobsImageImageViewerListener
import com.obsalin.adapter.serviceman.ReferenceJobsImageViewerAdapter
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.dialog.BlockServicemanDialog.BlockServicemanDialog
import com.obsalin.dialog.ImageDialog.ImageViewerDialog
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandService.DemandSearchService.DemandSearchServiceFragment
import com.obsalin.fragment.customer.createDemandNew.DemandType
import com.obsalin.helper.NavigationHelper
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.Certificate
import com.obsalin.model.City
import com.obsalin.model.Comment
import com.obsalin.model.CommentRequest
import com.obsalin.model.CommentResponse
import com.obsalin.model.GetServicemanResponse
import com.obsalin.model.ReferenceJobs
import com.obsalin.model.Service
import com.obsalin.model.ServiceGroup
import com.obsalin.model.ServicemanSearchResultItem
import com.obsalin.model.UserLocation
import com.obsalin.utils.IDataListener
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.SnackListener
import com.obsalin.utils.StringTools
import com.obsalin.utils.snackBar

import java.util.ArrayList

/**
 * Html.fromHtml(String) and fragmentManager are deprecated APIs that this class uses, so their
 * warnings are suppressed for the whole class.
 */
@Suppress("DEPRECATION")
class CustomerServicemanProfileFragment : BaseFragment() {

    /**
     * Created in onCreateFinished from the parent activity. It does the profile fetch, the block
     * removal, the favourite calls, the toasts and the progress bar.
     */
    var customerServicemanProfileController: CustomerServicemanProfileController? = null
    /**
     * Taken from fragmentManager in onCreateFinished. Later callbacks use it to pop this screen or
     * to push the comment screen.
     */
    var fm: FragmentManager? = null
    /**
     * Serviceman id from the "id" argument. It is the key for the profile fetch, blocking,
     * unblocking and the favourite calls.
     */
    private var id = ""
    /**
     * Mirrors profile.isBlock == 1. It decides whether tapping tvBlock opens the block dialog or
     * removes the block, and which label servicemanBlocked shows.
     */
    var isBlocked = false
    /**
     * Holds the raw profile.isFavourite value. The ivFav click only acts when it is 0 (offers to
     * add) or 1 (offers to remove), and the add and remove callbacks flip it between those two
     * values.
     */
    var isFavorite : Int = 0
    private var serviceId: Int = -1
    private var serviceName: String = ""
    /**
     * Filled from the window's default display in onCreateFinished. Its width sizes the profile
     * image and its height sets the scroll threshold for llMenu.
     */
    private val displayMetrics = DisplayMetrics()
    /**
     * Search-result item passed as the "serviceman" argument. Only rlAddServiceman reads it, and
     * that path requires it to be non-null.
     */
    private var serviceman: ServicemanSearchResultItem? = null
    private var userLocation: UserLocation? = null
    /**
     * Chooses which bottom button bottomButtonState shows, but only when beforePageId is 0.
     */
    private var isSelected = false
    private var isSendDemand = false
    private var commentAdapter: CommentAdapter? = null
    private var screenWidth = 0
    private var imgWidthHeight = 0
    val referanceAdapter = ReferenceJobsImageViewerAdapter()
    /**
     * Cached profile response. It is kept across view re-creation, so onCreateFinished can redraw
     * without a new request. callGetComment and rlSendRequest also require it to be set.
     */
    private var servicemanResponse: GetServicemanResponse? = null
    /**
     * Code of the screen that opened this one, read from the "beforePageId" argument. loadScreen
     * maps the values -1 and 0 to 4 to different button sets.
     */
    private var beforePageId = -1

    override fun getViewId(): Int
        = R.layout.fragment_customer_serviceman_profile

    /**
     * Runs once the view exists. The fetch or redraw is started before loadScreen, but
     * showServiceman and loadScreen set different views, so their order only matters for ivFav
     * visibility, which loadScreen decides.
     */
    override fun onCreateFinished() {
        (activity as? CustomerMainPageActivity)!!.setBottomNavigationBar(false)
        // Must run before screenWidth is read below, otherwise widthPixels would still be 0 and
        // the image would get zero size.
        parent!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        fm = fragmentManager!!
        customerServicemanProfileController = CustomerServicemanProfileController(parent!!)
        // The profile container starts hidden here, while showServiceman makes nsvScroll visible
        // once data arrives.
        requireView().findViewById<LinearLayout>(R.id.llCustomerServicemanProfile)!!.visibility = View.GONE
        // "id" is a required argument. A missing one throws here through the !! operators.
        id = arguments!!.getString("id")!!
        serviceman = arguments?.getParcelable("serviceman")
        isSelected = arguments!!.getBoolean("isSelected", false)
        isSendDemand = arguments!!.getBoolean("isSendDemand", false)
        // userLocation is only overwritten when the argument is present, so without it the field
        // keeps its previous value.
        if (arguments?.getParcelable<UserLocation>("userLocation") != null) userLocation =
            arguments?.getParcelable("userLocation")
        beforePageId = arguments!!.getInt("beforePageId", -1)
        serviceId = arguments!!.getInt("serviceId", -1)
        serviceName = arguments!!.getString("serviceName", "")!!

        screenWidth = displayMetrics.widthPixels
        // Square profile image a third of the screen wide. For example, a 1080 px wide screen
        // gives a 360 x 360 px image.
        imgWidthHeight = screenWidth / 3
        val layoutParams = LinearLayout.LayoutParams(imgWidthHeight, imgWidthHeight)
        requireView().findViewById<ImageView>(R.id.ivProfile)!!.layoutParams = layoutParams

        // The adapter is attached at once, with no images. printReferanceJob fills it later when
        // the profile arrives.
        requireView().findViewById<RecyclerView>(R.id.referenceJobRecyclerView)!!.adapter = referanceAdapter

        // On first creation there is no response, so it is fetched. When the view is rebuilt, for
        // example after returning from the back stack, the cached response is drawn directly.
        if (servicemanResponse == null)
            injectServiceman()
        else showServiceman(servicemanResponse!!)
        // destroy() resets the shared demand model, and the GUIDE type is then written back. This
        // clears earlier demand data but keeps the flow type.
        if (DemandDetailModel.newInstance.demandType === DemandType.GUIDE) {
            DemandDetailModel.newInstance.destroy()
            DemandDetailModel.newInstance.demandType = DemandType.GUIDE
        }
        // Same reset as the GUIDE case, for the FAV flow. Demand types other than GUIDE and FAV
        // keep their model untouched.
        if (DemandDetailModel.newInstance.demandType === DemandType.FAV) {
            DemandDetailModel.newInstance.destroy()
            DemandDetailModel.newInstance.demandType = DemandType.FAV

        }

        loadScreen()

    }

    // Shows the action buttons that fit the screen this profile was opened from
    private fun loadScreen() {
        // Values outside -1 to 4 match no branch and leave the layout's default visibilities. In
        // case 1, a non-guest's ivMenu is not touched either.
        when (beforePageId) {
            // Opened from selection. The send-request button is hidden, the add/next buttons
            // follow isSelected, the menu is hidden, and the favourite icon is shown only to a
            // non-guest customer.
            0 -> {
                requireView().findViewById<RelativeLayout>(R.id.rlSendRequest)?.visibility = View.GONE
                bottomButtonState(isSelected)
                if (AppcentApplication.getClientPreferences().getIsCustomerGuest()) {
                    requireView().findViewById<ImageView>(R.id.ivMenu)?.visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.ivFav)?.visibility =
                        View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.ivMenu)?.visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.ivFav)?.visibility =
                        View.VISIBLE
                }
            }

            // The send-request button is shown. Guests lose both the menu and the favourite icon,
            // while non-guests get the favourite icon.
            1 -> {
                requireView().findViewById<RelativeLayout>(R.id.rlSendRequest)?.visibility = View.VISIBLE
                if (AppcentApplication.getClientPreferences().getIsCustomerGuest()) {
                    requireView().findViewById<ImageView>(R.id.ivMenu)?.visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.ivFav)?.visibility =
                        View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.ivFav)?.visibility =
                        View.VISIBLE
                }
            }

            2 -> {
                requireView().findViewById<RelativeLayout>(R.id.rlSendRequest)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivMenu)?.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivFav)?.visibility = View.VISIBLE
            }

            // Menu only, with no send-request button and no favourite icon, so blocking is
            // reachable but favouriting is not.
            3 -> {
                requireView().findViewById<RelativeLayout>(R.id.rlSendRequest)?.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivMenu)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivFav)?.visibility = View.GONE
            }

            4 -> {
                requireView().findViewById<RelativeLayout>(R.id.rlSendRequest)?.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivMenu)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivFav)?.visibility = View.VISIBLE
            }

            -1 -> {
                requireView().findViewById<RelativeLayout>(R.id.rlSendRequest)?.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivMenu)?.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivFav)?.visibility = View.GONE
            }
        }
    }

    /**
     * Shows exactly one of two buttons. When the serviceman is already selected, rlNext replaces
     * rlAddServiceman.
     */
    private fun bottomButtonState(isSelected: Boolean) {
        if (isSelected) {
            requireView().findViewById<RelativeLayout>(R.id.rlAddServiceman)!!.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlNext)!!.visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlAddServiceman)!!.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlNext)!!.visibility = View.GONE
        }
    }

    /**
     * Asynchronous fetch of the profile for id. The response is cached first and drawn only if the
     * view still exists, so a response that arrives after the view is gone is kept for the next
     * onCreateFinished.
     */
    private fun injectServiceman() {
        customerServicemanProfileController?.getServicemanNew(id, object : IDataListener<GetServicemanResponse> {
                override fun onDataLoaded(data: GetServicemanResponse) {
                    servicemanResponse = data
                    if (view == null) return
                    showServiceman(servicemanResponse!!)
                }
            })
    }

    /**
     * Draws every part of the profile from one response, and each helper writes into its own
     * views. printServicemanScore, printServicemanCertificates and printReferanceJob add or
     * replace child views, so calling this again on the same view adds more stars and certificate
     * rows.
     */
    private fun showServiceman(data: GetServicemanResponse) {
        isBlocked = data.profile.isBlock == 1
        servicemanBlocked(isBlocked)
        isFavorite = data.profile.isFavourite
        // Only the value 1 gets the selected heart. Any other value shows the empty heart.
        if (data.profile.isFavourite == 1) {
            requireView().findViewById<ImageView>(R.id.ivFav)?.setImageResource(R.drawable.ic_fav_profile_selected)
        } else {
            requireView().findViewById<ImageView>(R.id.ivFav)?.setImageResource(R.drawable.ic_fav_profile)
        }
        // tvShowAll, which opens the full comment list, appears only when there are more than 4
        // comments, for example 5. It is never hidden here.
        if (data.profile.commentCount > 4) {
            requireView().findViewById<TextView>(R.id.tvShowAll)?.visibility =
                View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tvNameSurname)?.text =
            StringTools.capitalizeFirstCharacters(data.profile.firstName + " " + data.profile.lastName)
        requireView().findViewById<TextView>(R.id.tvCityName)?.text = StringTools.capitalizeFirstCharacters(data.cityName)
        // toInt() truncates the decimal score, so 3.8 draws 3 full stars, while the text below
        // still shows 3.8.
        printServicemanScore(data.profile.ratingScoreDecimal.toInt())
        // A zero or negative score keeps the rating text in its layout default visibility, though
        // the text is still set.
        if (data.profile.ratingScoreDecimal > 0) {
            requireView().findViewById<TextView>(R.id.tvRatingScore)?.visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tvRatingScore)?.text =  data.profile.ratingScoreDecimal.toString()
        ProfileImageHelper().servicemanRoundedImage(data.profile.photoId, requireView().findViewById(R.id.ivProfile))
        // printServicemanCity returns the county names it could resolve from the cached city list,
        // joined with ", ".
        requireView().findViewById<TextView>(R.id.tvCounties)?.text = printServicemanCity(data.counties)
        requireView().findViewById<TextView>(R.id.tvCompletedRequestCount)?.text =  data.profile.completedRequestCount.toString()
        requireView().findViewById<TextView>(R.id.tvTotalReviewCount)?.text =  data.profile.totalReviewCount.toString()
        printServicemanServices(data.services)
        // Html.fromHtml renders the <b> tag, so the last-login value appears in bold after the
        // label.
        requireView().findViewById<TextView>(R.id.tvLastLogin)?.text = Html.fromHtml("Son Görülme: <b>" + data.profile.lastLogin + "</b>")
        printServicemanCertificates(data.certificates)
        requireView().findViewById<NestedScrollView>(R.id.nsvScroll)?.visibility = View.VISIBLE
        printReferanceJob(data.referenceJobs)
        injectCommentAdapter(data.comments)
    }

    /**
     * Sets the tvBlock label to match the block state. The first string is the label for an
     * already blocked serviceman, and the second is the label for one that is not blocked.
     */
    fun servicemanBlocked(block: Boolean) {
        if (block) {
            requireView().findViewById<TextView>(R.id.tvBlock)?.text = "Engeli Kaldır"
        } else {
            requireView().findViewById<TextView>(R.id.tvBlock)?.text = "Ustayı Engelle"
        }
    }

    /**
     * Horizontal comment strip built from the comments in the profile response. A null parent
     * makes the !! throw, so this needs the fragment to be attached.
     */
    private fun injectCommentAdapter(data: List<Comment>) {
        val layoutManager = LinearLayoutManager(parent, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvComments)?.layoutManager = layoutManager
        // The adapter is created with false as its third argument.
        commentAdapter = (if (parent != null) CommentAdapter(
            parent!!, data, false
        ) else null)!!
        requireView().findViewById<RecyclerView>(R.id.rvComments)?.adapter = commentAdapter
    }

    /**
     * Every tap target sends its clicks to this fragment's onClick, and the id of the view picks
     * the branch there.
     */
    override fun initListeners() {
        requireView().findViewById<ImageView>(R.id.ivFav)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlAddServiceman)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlNext)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvShowAll)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivMenu)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCancel)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvBlock)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlMenuView)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlSendRequest)?.setOnClickListener(this)
        // llMenu is shown only near the top of the scroll. For example, on a 2000 px tall screen
        // it is visible while scrollY is below 100 px and hidden after that.
        requireView().findViewById<NestedScrollView>(R.id.nsvScroll)?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY < displayMetrics.heightPixels * 0.05) {
                requireView().findViewById<LinearLayout>(R.id.llMenu)!!.visibility = View.VISIBLE
            } else requireView().findViewById<LinearLayout>(R.id.llMenu)!!.visibility = View.GONE
        })
    }

    /**
     * Fetches comments for the loaded serviceman with the fixed arguments 1 and 30, then opens the
     * comment screen with them. It requires servicemanResponse to be set.
     */
    private fun callGetComment() {
        customerServicemanProfileController?.showProgressBar()
        val commentRequest = CommentRequest(
            AppcentApplication.getClientPreferences().getAccessToken(),
            servicemanResponse!!.profile.id,  1, 30)
        val commentResponseCall = RestControllerFactory.getCustomerFactory().getComment(commentRequest)
        commentResponseCall.enqueue(object : AppcentCallBack<CommentResponse>() {
            // The progress bar is hidden only on success. Any other outcome is left to
            // AppcentCallBack.
            override fun onSuccess(response: CommentResponse) {
                customerServicemanProfileController?.hideProgressBar()
                NavigationHelper.startCommentFragment(fm!!, servicemanResponse, null,
                    response.comments.toTypedArray()
                )
            }

            // Asks for the whole call to be repeated, so the progress bar is shown again and the
            // request is rebuilt with the current access token.
            override fun onRefreshCall() {
                callGetComment()
            }
        })
    }

    /**
     * Handles every listener registered in initListeners, keyed on the id of the tapped view. Ids
     * that match no branch are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // tvCancel and a tap on the overlay itself (rlMenuView) both just close the menu
            // overlay.
            R.id.tvCancel -> {
                requireView().findViewById<RelativeLayout>(R.id.rlMenuView)!!.visibility = View.GONE

            }

            R.id.ivBack -> {
                fm?.popBackStack()
            }

            R.id.tvShowAll -> {
                callGetComment()

            }

            // Opens the menu overlay and refreshes the block label from isBlocked before the user
            // sees it.
            R.id.ivMenu -> {
                requireView().findViewById<RelativeLayout>(R.id.rlMenuView)!!.visibility = View.VISIBLE
                servicemanBlocked(isBlocked)
            }

            // The overlay is closed first. If the serviceman is not blocked, the block dialog is
            // opened. Otherwise the block is removed through the controller.
            R.id.tvBlock -> {
                requireView().findViewById<RelativeLayout>(R.id.rlMenuView)!!.visibility = View.GONE
                if (!isBlocked) {

                    // The dialog takes the parent activity, a fixed string, the serviceman id and
                    // true.
                    val blockServicemanDialog = BlockServicemanDialog(
                        parent!!,
                        "mEQwIVSTEzA=", id, true )

                    blockServicemanDialog.show()
                    // The outcome is read when the dialog is cancelled. Only when the dialog's
                    // isBlocked flag is true does the fragment switch its own state and show the
                    // success popup.
                    blockServicemanDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                        override fun onCancel(dialog: DialogInterface?) {
                            if (blockServicemanDialog.isBlocked) {
                                isBlocked = true
                                servicemanBlocked(isBlocked)

                                // The success popup is not cancelable, so its button is the way
                                // out. onDone switches the activity to navigation fragment 4 and
                                // closes the overlay.
                                val statusCustomDialog = StatusCustomDialog(
                                    parent!!,
                                    R.drawable.popup_success,
                                    "Usta engellendi",
                                    null,
                                    "Tamam",
                                    null,
                                    object : StatusCustomDialog.OnActionListener {
                                        override fun onDone() {
                                            (activity as? CustomerMainPageActivity)!!.openNavFragment(4)

                                            requireView().findViewById<RelativeLayout>(R.id.rlMenuView)!!.visibility = View.GONE

                                        }

                                        override fun onCancel() {

                                        }
                                    })
                                statusCustomDialog.setCancelable(false)
                                statusCustomDialog.show()

                            }
                        }

                    })
                } else {
                    // Runs only when the controller reports true. The controller's actionId is
                    // reset to -1, the local state returns to unblocked, and a popup is shown
                    // whose button leaves this screen through popBackStack.
                    customerServicemanProfileController?.deleteBlockFromServiceman(id, object : IDataListener<Boolean> {
                            override fun onDataLoaded(data: Boolean) {
                                if (data) {
                                    customerServicemanProfileController?.actionId = -1
                                    isBlocked = false
                                    servicemanBlocked(isBlocked)

                                    val statusCustomDialog = StatusCustomDialog(
                                        parent!!,
                                        R.drawable.popup_success,
                                        "Usta engeli kaldırıldı",
                                        null,
                                        "Tamam",
                                        null,
                                        object : StatusCustomDialog.OnActionListener {
                                            override fun onDone() {
                                                requireView().findViewById<RelativeLayout>(R.id.rlMenuView)!!.visibility = View.GONE

                                                fm!!.popBackStack()
                                            }

                                            override fun onCancel() {

                                            }
                                        })
                                    statusCustomDialog.setCancelable(false)
                                    statusCustomDialog.show()


                                }
                            }
                        })

                }
            }

            // A two-step flow: a confirm popup first, and only its onDone calls the server. A
            // result of false changes nothing on screen.
            R.id.ivFav -> {
                if (isFavorite == 0) {
                    val statusCustomDialog = StatusCustomDialog(
                        parent!!,
                        R.drawable.ic_fav_add_success,
                        "Ustayı favorilere ekle",
                        "Ustayı favorilerinize eklemek istediğinizden emin misiniz?",
                        "Evet",
                        "Vazgeç",
                        object : StatusCustomDialog.OnActionListener {
                            override fun onDone() {
                                // On success, isFavorite becomes 1, the icon switches to selected,
                                // and an information popup with one button is shown.
                                customerServicemanProfileController?.addToFavorites(id, object : IDataListener<Boolean> {
                                        override fun onDataLoaded(data: Boolean) {
                                            if (data) {
                                                isFavorite = 1
                                                requireView().findViewById<ImageView>(R.id.ivFav)?.setImageResource(R.drawable.ic_fav_profile_selected)
                                                val statusCustomDialog = StatusCustomDialog(
                                                    parent!!,
                                                    R.drawable.ic_fav_success,
                                                    "Usta favorilere eklendi",
                                                    "Favorilerinize profilim sayfanızdan ulaşabilirsiniz",
                                                    "Tamam",
                                                    null,
                                                    object : StatusCustomDialog.OnActionListener {
                                                        override fun onDone() {

                                                        }

                                                        override fun onCancel() {

                                                        }
                                                    })
                                                statusCustomDialog.setCancelable(false)

                                                statusCustomDialog.show()

                                            }
                                        }
                                    })


                            }

                            override fun onCancel() {

                            }
                        })
                    statusCustomDialog.setCancelable(false)

                    statusCustomDialog.show()

                } else if (isFavorite == 1) {
                    val statusCustomDialog = StatusCustomDialog(
                        parent!!,
                        R.drawable.ic_fav_success,
                        "Ustayı favorilerden çıkar",
                        "Ustayı favorilerinizden çıkarmak istediğinizden emin misiniz?",
                        "Evet",
                        "Vazgeç",
                        object : StatusCustomDialog.OnActionListener {
                            override fun onDone() {
                                // On a true result, the favourite is cleared locally and a
                                // snackbar is anchored to the tapped view v.
                                customerServicemanProfileController?.deleteFromFavorites(id.toString(), object : IDataListener<Boolean> {
                                    override fun onDataLoaded(data: Boolean) {
                                        if (data) {
                                            isFavorite = 0
                                            requireView().findViewById<ImageView>(R.id.ivFav)?.setImageResource(R.drawable.ic_fav_profile)

                                            snackBar(
                                                this@CustomerServicemanProfileFragment,
                                                v, R.drawable.ic_storage_box, "Favori usta listeniz güncellendi.",
                                                object : SnackListener {
                                                    // When the snackbar reports actionClick as false,
                                                    // the serviceman is added to favourites again, and
                                                    // on success the state and icon go back to
                                                    // favourite.
                                                    override fun onComplate(actionClick: Boolean) {
                                                        if (!actionClick) {

                                                            customerServicemanProfileController?.addToFavorites(
                                                                id,
                                                                object : IDataListener<Boolean> {
                                                                    override fun onDataLoaded(checked: Boolean) {
                                                                        if (checked) {
                                                                            isFavorite = 1

                                                                            requireView().findViewById<ImageView>(R.id.ivFav)?.setImageResource(R.drawable.ic_fav_profile_selected)

                                                                        }
                                                                    }

                                                                })
                                                        }
                                                    }
                                                })

                                        }
                                    }
                                })

                            }

                            override fun onCancel() {

                            }
                        })
                    statusCustomDialog.setCancelable(false)

                    statusCustomDialog.show()

                }
            }

            // Adds the serviceman from the arguments to the current demand selection. It requires
            // the "serviceman" argument.
            R.id.rlAddServiceman -> {
                val serviceman = this.serviceman!!

                // Any value other than 1 counts as the weekly request limit being reached. A fail
                // toast names the serviceman and nothing is added.
                if (serviceman.requestLimitAvailability != 1){
                    customerServicemanProfileController?.showFailToast(
                        "${StringTools.capitalizeFirstCharacters(serviceman.firstName!!)} ustaya haftalık talep gönderme limitini doldurdunuz." +
                                "Lütfen başka bir usta seçiniz."
                    )
                    return
                }

                // Returns false when the model refuses the item, which the warning toast reports
                // as the five-serviceman limit. When it is accepted, this screen is popped to go
                // back to the selection.
                val res = DemandDetailModel.newInstance.addSelectedServicemanData(
                    serviceman
                )
                if (res) {
                    fragmentManager!!.popBackStack()
                } else {
                    customerServicemanProfileController?.showWarningToast("En fazla 5 usta seçebilirsiniz.")
                }

            }

            R.id.rlNext -> {
                fm?.popBackStack()
            }

            R.id.rlMenuView -> {
                requireView().findViewById<RelativeLayout>(R.id.rlMenuView)!!.visibility = View.GONE
            }

            // Starts a new demand aimed at this one serviceman. The selection is cleared, one item
            // is built from the loaded profile, and the next screen is offered only the service
            // groups this serviceman covers.
            R.id.rlSendRequest -> {
                // Emptying the selection first makes this serviceman the only one in the demand,
                // whatever was selected before.
                DemandDetailModel.newInstance.setServiceman(ArrayList())

                // The item is filled from profile fields. Values the profile does not provide are
                // passed as fixed placeholders ("-1", -1, true and false).
                val res = DemandDetailModel.newInstance.addSelectedServicemanData(
                    ServicemanSearchResultItem(servicemanResponse!!.profile.id,
                        servicemanResponse!!.profile.photoId,
                        servicemanResponse!!.profile.firstName,
                        servicemanResponse!!.profile.lastName,
                        servicemanResponse!!.profile.phoneNumber,
                        servicemanResponse!!.profile.ratingScoreDecimal,
                        servicemanResponse!!.profile.isFavourite,
                        "-1","-1",
                        servicemanResponse!!.profile.certificateNo,
                        true,
                        -1,
                        false,
                        servicemanResponse!!.profile.completedRequestCount,
                        servicemanResponse!!.profile.totalReviewCount,
                        servicemanResponse!!.profile.haveCertificate,
                        -1,
                        -1,
                        servicemanResponse!!.profile.lastLogin,
                        false ))

                if(res){
                    val servicemanServicesGroupList = mutableListOf<ServiceGroup>()
                    // Builds one entry per cached group that shares at least one service id with
                    // the profile. For example, a group with services "7", "8" and "9" and a
                    // profile offering "9" is kept with only "9".
                    ServiceHelper.getServicesFromCache(this.context, object :
                        IDataListener<List<ServiceGroup>> {
                        override fun onDataLoaded(data: List<ServiceGroup>) {
                            data.forEach { serviceGroup ->
                                val gp = ArrayList<Service>()
                                serviceGroup.services?.forEach { service ->
                                    if (servicemanResponse!!.services.any { it == service.id }) {
                                        gp.add(service)
                                    }
                                }

                                if (gp.isNotEmpty()) {
                                    // sgp is the same object as serviceGroup, so assigning
                                    // services replaces the list on the group object that the
                                    // cache listener handed over.
                                    val sgp = serviceGroup
                                    sgp.services = gp
                                    servicemanServicesGroupList.add(sgp)

                                }
                            }

                            // DemandSearchServiceFragment is pushed with a back-stack entry, so
                            // going back returns to this profile.
                            NavigationHelper.addFragmentWithBackStack(fragmentManager!!, DemandSearchServiceFragment.newInstance(
                                servicemanServicesGroupList.toTypedArray()
                            ))

                        }
                    })
                }

            }
        }
    }

    /**
     * Builds the " | " separated list of service group names the serviceman works in. gp holds
     * service ids as strings, and each group is matched by whether any of its services has one of
     * those ids.
     */
    private fun printServicemanServices(gp: List<String>) {

        val lst = mutableListOf<ServiceGroup>()
        ServiceHelper.getServicesFromCache(context, object : IDataListener<List<ServiceGroup>> {
            override fun onDataLoaded(data: List<ServiceGroup>) {
                // A group is added once for every profile id it contains. For example, group A
                // with services "1" and "2" and group B with "3", against ids ["1","2","3"], gives
                // A, A, B before distinct.
                data.forEach { sg ->
                    gp.forEach { smg ->
                        if (data.first { it.id == sg.id }.services!!.any { it.id == smg })
                            lst.add(sg)
                    }
                }

            }
        })
        // Drops the repeated groups, keeping first-seen order. The example above becomes A, B.
        val srvList = lst.distinct()

        // The separator goes only between names. For example, A and B give "A | B", a single group
        // gives just its name, and no groups give an empty label.
        var isFirst = true
        var str = ""
        srvList.forEach { service ->
            if (!isFirst) {
                str += " | "
            }
            isFirst = false
            str += service.serviceGroupName
        }
        // The label uses whatever the cache listener has added to lst by the time
        // getServicesFromCache returns.
        requireView().findViewById<TextView>(R.id.tvServices)?.text = str

    }

    /**
     * Lists the certificates side by side with 1 px separators. A null or empty list shows
     * tvEmptyCertificate instead. The container itself is always made visible.
     */
    private fun printServicemanCertificates(certificate: List<Certificate>?) {
        requireView().findViewById<LinearLayout>(R.id.llCertificateContainer)!!.visibility = View.VISIBLE

        if (certificate != null && certificate.size > 0) {
            requireView().findViewById<TextView>(R.id.tvEmptyCertificate)?.visibility = View.GONE
            var isFirst = true
            for (item in certificate) {
                // A separator comes before every certificate except the first, so three
                // certificates get two 1 px wide, full-height grey lines.
                if (!isFirst) {
                    val view = View(context)
                    val layoutParams = LinearLayout.LayoutParams(
                        1,
                        ViewGroup.LayoutParams.MATCH_PARENT)
                    view.layoutParams = layoutParams
                    view.setBackgroundColor(Color.parseColor("#d4d4d4"))
                    requireView().findViewById<LinearLayout>(R.id.llCertificate)!!.addView(view)
                }
                isFirst = false
                // Each row reuses item_certificate_new. Its number field shows the issuer here,
                // and the expiry field is hidden.
                val viewCertificate = LayoutInflater.from(context).inflate(R.layout.item_certificate_new, null, false)
                viewCertificate.findViewById<TextView>(R.id.tvCertificateName)?.text = StringTools.capitalizeFirstCharacters(item.certificateName.toString())
                viewCertificate.findViewById<TextView>(R.id.tvCertificateNo)?.text = StringTools.capitalizeFirstCharacters(item.certificateIssuer.toString())
                viewCertificate.findViewById<TextView>(R.id.tvCertificateExpDay)?.visibility = View.GONE

                requireView().findViewById<LinearLayout>(R.id.llCertificate)!!.addView(viewCertificate)
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvEmptyCertificate)?.visibility = View.VISIBLE
        }
    }

    /**
     * Turns county ids into a ", " joined string of county names, searching every cached city's
     * counties for each id. An id with no match still adds its separator.
     */
    private fun printServicemanCity(cities: List<String>): String {
        var str = ""
        var isFirst = true
        ServiceHelper.getCitiesFromCache(context, object : IDataListener<List<City>> {
            override fun onDataLoaded(data: List<City>) {
                // For example, ids ["12","40"] that both match give "Name12, Name40". If only "40"
                // matches, the result starts with ", ".
                cities.forEach {
                    if (!isFirst) {
                        str += ", "
                    }
                    isFirst = false
                    data.forEach { city ->
                        val lst = data.first { it.id == city.id }.counties!!
                        val c = lst.firstOrNull { county -> county.id == it }

                        c?.let { cc -> str += StringTools.capitalizeFirstCharacters(cc.countyName) }
                    }
                }
            }
        })
        // Returns the text built by the cache listener up to the point getCitiesFromCache returns.
        return str
    }

    /**
     * Always draws five stars, the first score of them orange and the rest grey. For example, a
     * score of 3 gives i = 0, 1 and 2 orange and 3 and 4 grey. A score of 0 or less gives five
     * grey stars, and a null parent adds nothing.
     */
    private fun printServicemanScore(score: Int) {

        for (i in 0..4) {
            parent?.let {
                if (i <= score - 1 && score != 0) {
                    val imageView = ImageView(it)
                    imageView.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.ic_orange_star))
                    requireView().findViewById<LinearLayout>(R.id.llRatingScore)?.addView(imageView)
                } else {
                    val imageView = ImageView(it)
                    imageView.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.ic_gray_star))
                    requireView().findViewById<LinearLayout>(R.id.llRatingScore)?.addView(imageView)
                }
            }
        }
    }

    /**
     * Hides the whole reference-job section when there are no jobs. Otherwise it feeds the jobs to
     * the adapter that onCreateFinished attached.
     */
    private fun printReferanceJob(referenceJobs: List<ReferenceJobs>?) {
        if (referenceJobs == null || referenceJobs.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llReferanceJobContainer)!!.visibility = View.GONE
            return
        }

        referanceAdapter.images = referenceJobs
        referanceAdapter.viewerListener = ( object : ReferenceJobsImageImageViewerListener {
                // Opens the full-screen viewer on the tapped image. The photo ids are collected in
                // list order, so pos points at the same job in the viewer.
                override fun onImageClick(jobs: List<ReferenceJobs>, pos: Int) {

                    jobs.forEach {

                    }

                    val imgs = mutableListOf<String>()
                    jobs.forEach {
                        imgs.add(it.photoId)
                    }
                    // The viewer is a child dialog of this fragment, shown under the
                    // "csSmProfileImage" tag.
                    ImageViewerDialog.newInstance(imgs.toTypedArray(), pos).show(childFragmentManager, "csSmProfileImage")
                }

                // Customers cannot edit reference jobs, so the action and add callbacks do nothing
                // on this screen.
                override fun onActionClick(job: ReferenceJobs) {
                }

                override fun onAddRefClick() {
                }
            })
    }

}
