/*
 * Drives the serviceman side of the chat about one demand card. It reads ids and first-message
 * flags from the arguments, polls messages every five seconds into a flattened date and message
 * list for the chat adapter, and shapes the header, photo grid, bottom bar and overflow menu from
 * the detail response. All network work goes through ServicemanChatController, which is created in
 * onCreateFinished; calls made before that find it null and do nothing. Each response may replace
 * messageId and demandCardId, and later sends use those values. Typed text, chips, photos and
 * location all end in sendMessage, which refreshes the list on success.
 */
package com.obsalin.fragment.serviceman.demand.ServicemanChatFragment

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.dialog.ImageDialog.ImageViewerDialog
import com.obsalin.dialog.InfoDialog.InfoDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.BaseResponse
import com.obsalin.model.UserLocation
import com.obsalin.model.customer.demand.message.Message
import com.obsalin.model.customer.demand.message.MessageX
import com.obsalin.model.customer.demand.message.Photo
import com.obsalin.model.hash.HashCategory
import com.obsalin.model.servicemanModel.message.ServicemanMessageDetailResponse
import com.obsalin.model.servicemanModel.message.ServicemanReferenceDialog
import com.obsalin.utils.AnimationFactory
import com.obsalin.utils.IDataListener
import com.obsalin.utils.fileToBase64
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools
import com.obsalin.view.ImageGridViewer.ImageGridViewerAdapter
import com.obsalin.view.ImageGridViewer.ImageGridViewerModel
import com.obsalin.view.TopSheetBehavior

import java.io.File
import java.util.ArrayList

/**
 * These keys hold the same strings as the companion constants below, so arguments written by
 * newInstance read back correctly whichever set resolves.
 */
private const val ARG_MESSAGE_ID = "ARG_MESSAGE_ID"
private const val ARG_IS_ACCEPT_MESSAGE = "ARG_IS_ACCEPT_MESSAGE"
private const val ARG_IS_BILLBOARD_INFORMATION_MESSAGE = "ARG_IS_BILLBOARD_INFORMATION_MESSAGE"
private const val ARG_DEMANDCARD_ID = "ARG_DEMANDCARD_ID"

/**
 * The fragment is the text watcher for the message box, so beforeTextChanged can toggle the send
 * button. Clicks on the header and input buttons are dispatched in onClick.
 */
class ServicemanChatFragment : BaseFragment(), TextWatcher {

    /**
     * Null means no conversation yet. An id equal to the code compared in onCreate and in the
     * response handlers is also stored as null. A non-null value is needed before a completion
     * request can be sent.
     */
    internal var messageId: String? = null
    private var demandCardId: String? = null

    /**
     * A mixed list in which each date value is followed by that date's MessageX items; its indices
     * are the chat adapter's positions.
     */
    internal var chatList: MutableList<Any> = ArrayList()
    private var isAcceptMessage: Boolean = false
    private var isBillBoardInformationMessage: Boolean = false
    /**
     * Limits the location permission request to once per fragment instance.
     */
    private var isPermissionRequested = false
    private var layoutManager: LinearLayoutManager? = null
    private var chatAdapter: ServicemanChatAdapter? = null
    private var showCaseDialog: AlertDialog? = null
    /**
     * Holds the most recently shown reference sheet so that onActivityResult can forward camera
     * results to it.
     */
    private var bottomSheet: ReferenceBottomSheetFragment? = null
    /**
     * Records whether the user was at the last row before the latest refresh, which decides
     * between auto-scrolling and showing the scroll-down arrow.
     */
    private var isScrollEnd = true

    /**
     * Both status ids stay -1 until the first detail response reaches configuareToolbar.
     */
    private var demandCardServicemanStatusId = "-1"
    private var demandCardStatusId = "-1"

    /**
     * Source for both the photo grid and the viewer's path list; convertPhotoData rebuilds it.
     */
    private var imageGridViewerList: MutableList<ImageGridViewerModel> = ArrayList()

    private var rvShortMessage: RecyclerView? = null
    /**
     * Set only by fetchProfileDetail. The periodic refresh never replaces it, so the header and
     * the overflow menu reflect the first response.
     */
    private var servicemanMessageResponse: ServicemanMessageDetailResponse? = null

    internal var servicemanChatController: ServicemanChatController? = null

    /**
     * Location retries left. It is reset to 10 on each location tap and decremented after each
     * retried attempt.
     */
    internal var timeoutCounter = 10

    /**
     * Each value is the type code string sent to the server, and sendMessage passes value rather
     * than the name.
     */
    enum class MessageType(val value: String) {
        TEXT("lnH1Ud6xztg="),
        PHOTO("L2szd8IdI11SlashRep11E="),
        LOCATION("U2tto5SMPfg="),
        URL("YMNGkFIPzVY=")
    }

    override fun getViewId(): Int
        = R.layout.fragment_serviceman_chat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var m_messageId: String? = null
        if (arguments != null) {
            // An id equal to the code compared here is treated as no id, so the screen starts as a
            // new conversation with messageId null.
            m_messageId = if (arguments!!.getString(ARG_MESSAGE_ID) == "mEQwIVSTEzA=")
                null
            else
                arguments!!.getString(ARG_MESSAGE_ID)
            messageId = m_messageId
            demandCardId = arguments!!.getString(ARG_DEMANDCARD_ID)
            isAcceptMessage = arguments!!.getBoolean(ARG_IS_ACCEPT_MESSAGE, false)
            isBillBoardInformationMessage =
                arguments!!.getBoolean(ARG_IS_BILLBOARD_INFORMATION_MESSAGE, false)

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cached in a field because configureBottomBar and injectShortTextAdapter reach the chips
        // through it and skip it while it is null.
        rvShortMessage = view.findViewById(R.id.rvShortMessage)
    }

    /**
     * Order matters here. The controller and layout manager must exist before the fetches below,
     * which are skipped while the controller is null, and the scroll listeners in configuareUi
     * read layoutManager. stackFromEnd keeps a short list pinned to the bottom, as in a chat.
     */
    override fun onCreateFinished() {
        (activity as ServicemanMainPageActivity).setBottomNavigationBar(false)
        context?.let {
            servicemanChatController = ServicemanChatController(context!!)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            layoutManager?.let {
                layoutManager!!.stackFromEnd = true
            }
            requireView().findViewById<RecyclerView>(R.id.rvCustomerChat)?.let {
                requireView().findViewById<RecyclerView>(R.id.rvCustomerChat).layoutManager =
                    layoutManager
            }
        }

        // Only true if this fragment instance still holds a response from an earlier run; on a
        // first start the header is filled later by fetchProfileDetail.
        if (servicemanMessageResponse != null && servicemanMessageResponse!!.customer != null) {
            configuareToolbar()
        }
        fetchProfileDetail()
        topSheetInit()
        getMessagesPeriodically()
        injectChatAdapter()
        configuareUi()
    }

    /**
     * Called only when demandCardId is non-null, which the !! below relies on. The sheet opens
     * only when messageType is 1, isShowPopUp is 1 and the fragment is still safe to touch.
     */
    private fun callShowPopupService() {
        val map: MutableMap<String, String> = mutableMapOf()
        map["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        map["DemandCardId"] = demandCardId!!
        RestControllerFactory.getServicemanFactory().getReferenceDialog(map)
            .enqueue(object :
                AppcentCallBack<ServicemanReferenceDialog>() {
                override fun onSuccess(response: ServicemanReferenceDialog) {
                    if (response.messageType == 1) {
                        if (response.isShowPopUp == 1 && isSafeFragment(this@ServicemanChatFragment)) {
                            showBottonSheet()
                        }
                    }
                }

                override fun onRefreshCall() {
                    callShowPopupService()
                }
            })
    }

    /**
     * Builds a new sheet on every call and passes the current messageId under the key messageId.
     * The work is posted to the UI thread so the method can be called from callbacks.
     */
    internal fun showBottonSheet() {
        activity?.runOnUiThread(object : Runnable {
            override fun run() {

                bottomSheet = ReferenceBottomSheetFragment()
                val args = Bundle()
                args.putString("messageId", messageId)
                bottomSheet!!.arguments = args

                if (activity != null) {
                    bottomSheet?.show(
                        activity!!.supportFragmentManager,
                        "ReferenceBottomSheetFragment"
                    )
                }
            }
        })
    }

    /**
     * The count is incremented before the dialog is built, so a failed showing still uses up one
     * of the three that configureBottomBar allows; any exception is swallowed. Tapping the
     * container dismisses the dialog.
     */
    private fun showCaseDialog() {
        AppcentApplication.clientPreferences.showCaseCount += 1
        try {
            val dialogView = layoutInflater.inflate(R.layout.chat_showcase_view, null)
            val showcaseContainer = dialogView.findViewById<View>(R.id.showcaseContainer)
            showcaseContainer.setOnClickListener { showCaseDialog?.dismiss() }
            val titleTextView = dialogView.findViewById<TextView>(R.id.titleTextView)
            titleTextView.text = "Bu müşterinize ürün önermek ister misiniz?"
            val messageTextView = dialogView.findViewById<TextView>(R.id.messageTextView)
            messageTextView.text =
                "Ürün Paylaş’a basarak Koçtaş’tan seçtiğiniz ürünü Obsalin’de paylaşabilirsiniz."
            val imageView = dialogView.findViewById<LinearLayout>(R.id.llShareKoctas)
            imageView.visibility = View.VISIBLE
            showCaseDialog = AlertDialog.Builder(context, R.style.AppTheme_NoActionBar)
                .setView(dialogView)
                .setCancelable(true)
                .create()
            showCaseDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            showCaseDialog?.window?.attributes?.dimAmount = 0.7f
            showCaseDialog?.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Fetches once immediately, then every 5000 ms on the looper of the thread that calls this
     * method.
     */
    private fun getMessagesPeriodically() {
        fetchMessageDetail()
        val handler = Handler()
        val time = 5000
        handler.postDelayed(object : Runnable {
            override fun run() {
                fetchMessageDetail()
                // Checked after the fetch, so one last request is made after the fragment is
                // hidden; fetchMessageDetail drops its answer once the view is gone.
                if (this@ServicemanChatFragment.isVisible)
                    handler.postDelayed(this, time.toLong())
            }
        }, time.toLong())
    }

    /**
     * Unlike fetchProfileDetail, this keeps only the ids and the messages, so the header, menu and
     * bottom bar are not refreshed here. The page index 1 and isOnlyMessage false are fixed.
     */
    fun fetchMessageDetail() {

        servicemanChatController?.let {
            servicemanChatController!!.fetchMessageDetail(
                false,
                messageId,
                demandCardId,
                1,
                object : IDataListener<ServicemanMessageDetailResponse> {
                    override fun onDataLoaded(data: ServicemanMessageDetailResponse) {
                        // Drops late answers once the fragment is no longer safe, so no view is
                        // touched after it is gone.
                        if (!isSafeFragment(this@ServicemanChatFragment)) return
                        demandCardId = data.demandCard.id
                        // A response can supply a messageId the screen started without, and the
                        // next send uses it.
                        messageId =
                            if (data.messageId == "mEQwIVSTEzA=") null else data.messageId
                        setChatData(data.messages)
                    }
                })
        }

    }

    private fun setChatData(messages: List<Message>) {
        // The old size and the last visible position must both be read before the list is cleared.
        // For example, on the first load the list is empty and the manager reports no position,
        // -1, which equals 0 - 1, so the view jumps to the bottom.
        val messageCount = chatList.size
        isScrollEnd = layoutManager?.let {
            (layoutManager?.findLastVisibleItemPosition() == messageCount - 1)
        } ?: false

        chatList.clear()
        // For example, groups of 3 and 2 messages give 7 rows: a date, 3 messages, a date, then 2
        // messages.
        for (item in messages) {
            chatList.add(item.date)
            chatList.addAll(item.messages)
        }

        chatAdapter?.notifyDataSetChanged()

        if (isScrollEnd) {
            requireView().findViewById<RecyclerView>(R.id.rvCustomerChat)
                ?.let { rvChat ->
                    rvChat.scrollToPosition(chatList.size - 1)
                }
            requireView().findViewById<ImageView>(R.id.scrollToDown)
                ?.let { scrollToDown ->
                    scrollToDown.visibility = View.GONE
                }
        } else {
            // Shows the arrow only when rows were added while the user was scrolled up; an
            // unchanged or shorter list leaves the arrow as it was.
            if (messageCount < chatList.size) {
                requireView().findViewById<ImageView>(R.id.scrollToDown)
                    ?.let { scrollToDown ->
                        scrollToDown.visibility = View.VISIBLE
                    }
            }

        }
    }

    /**
     * This method only ever hides the arrow, once the last row is visible; showing it is left to
     * setChatData. View.setOnScrollChangeListener exists from API 23, so older devices use the
     * RecyclerView scroll listener.
     */
    private fun configuareUi() {
        if (Build.VERSION.SDK_INT >= 23) {
            requireView().findViewById<RecyclerView>(R.id.rvCustomerChat)?.setOnScrollChangeListener { v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                if (layoutManager?.findLastVisibleItemPosition() == chatList.size - 1) {

                    requireView().findViewById<ImageView>(R.id.scrollToDown)
                        ?.let { scrollToDown ->
                            scrollToDown.visibility = View.GONE
                        }
                }
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvCustomerChat)
                ?.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(
                        recyclerView: RecyclerView,
                        dx: Int,
                        dy: Int
                    ) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (layoutManager?.findLastVisibleItemPosition() == chatList.size - 1) {
                            requireView().findViewById<ImageView>(R.id.scrollToDown)
                                ?.let { scrollToDown ->
                                    scrollToDown.visibility = View.GONE
                                }

                        }
                    }
                })
        }


    }

    /**
     * The adapter receives chatList itself, and setChatData refills that same list object in place
     * rather than assigning a new one. Nothing is attached while parent is null.
     */
    private fun injectChatAdapter() {
        parent?.let {
            chatAdapter = ServicemanChatAdapter(parent!!, chatList)
            requireView().findViewById<RecyclerView>(R.id.rvCustomerChat)?.let {
                requireView().findViewById<RecyclerView>(R.id.rvCustomerChat).adapter = chatAdapter
            }
        }
    }

    /**
     * Sends the same request as fetchMessageDetail, but only once at start. It is the only place
     * that stores the full response, checks for the reference sheet and fills the header.
     */
    private fun fetchProfileDetail() {
        servicemanChatController?.let {
            servicemanChatController!!.fetchMessageDetail(
                false,
                messageId,
                demandCardId,
                1,
                object : IDataListener<ServicemanMessageDetailResponse> {
                    override fun onDataLoaded(data: ServicemanMessageDetailResponse) {
                        if (!isSafeFragment(this@ServicemanChatFragment)) return
                        servicemanMessageResponse = data
                        demandCardId = data.demandCard.id
                        messageId =
                            if (data.messageId == "mEQwIVSTEzA=") null else data.messageId
                        if (demandCardId != null) {
                            callShowPopupService()
                        }
                        if (servicemanMessageResponse != null && servicemanMessageResponse!!.customer != null) {
                            configuareToolbar()
                        }
                    }
                })
        }
    }

    /**
     * The sheet starts collapsed. Expanding hides the sheet text and points the arrow up;
     * collapsing shows the text and points it down.
     */
    private fun topSheetInit() {
        val scroll = requireView().findViewById<FrameLayout>(R.id.top_sheet_container)
        val behavior = TopSheetBehavior.from(scroll)
        behavior.state = TopSheetBehavior.STATE_COLLAPSED

        behavior.setTopSheetCallback(object : TopSheetBehavior.TopSheetCallback() {
            override fun onStateChanged(sheet: View, newState: Int) {
                when (newState) {

                    TopSheetBehavior.STATE_EXPANDED -> {
                        requireView().findViewById<TextView>(R.id.sheetText)?.let {
                            requireView().findViewById<TextView>(R.id.sheetText).visibility =
                                View.INVISIBLE
                        }
                        requireView().findViewById<ImageView>(R.id.sheetIcon)?.let {
                            requireView().findViewById<ImageView>(R.id.sheetIcon)
                                .setImageResource(R.drawable.ic_arrow_up_green)
                        }
                    }

                    TopSheetBehavior.STATE_COLLAPSED -> {
                        requireView().findViewById<TextView>(R.id.sheetText)?.let {
                            requireView().findViewById<TextView>(R.id.sheetText)
                                .visibility =
                                View.VISIBLE
                        }
                        requireView().findViewById<ImageView>(R.id.sheetIcon)?.let {
                            requireView().findViewById<ImageView>(R.id.sheetIcon)
                                .setImageResource(R.drawable.ic_arrow_bottom_green)
                        }
                    }


                }
            }

            override fun onSlide(sheet: View, slideOffset: Float, open: Boolean?) {

            }
        })

        requireView().findViewById<LinearLayout>(R.id.rlTitle)?.let {
            requireView().findViewById<LinearLayout>(R.id.rlTitle)
                .setOnClickListener(View.OnClickListener { // Toggle state
                    // A tap toggles only between expanded and collapsed, so a tap in any other
                    // state does nothing.
                    when (behavior.state) {
                        TopSheetBehavior.STATE_EXPANDED -> {
                            behavior.state = TopSheetBehavior.STATE_COLLAPSED
                        }

                        TopSheetBehavior.STATE_COLLAPSED -> {
                            behavior.state = TopSheetBehavior.STATE_EXPANDED
                        }
                    }
                })
        }
    }

    /**
     * Runs for each stored response. The category and location names load asynchronously, and
     * their callbacks re-check that the fragment is safe before writing to views.
     */
    private fun configuareToolbar() {
        servicemanMessageResponse?.let { service_m_response ->
            ProfileImageHelper().customerCircularImage(
                service_m_response.customer.photoId,
                requireView().findViewById<ImageView>(R.id.ivProfile)
            )

            requireView().findViewById<TextView>(R.id.servicemanName)?.let {
                requireView().findViewById<TextView>(R.id.servicemanName).text =
                    StringTools.capitalizeFirstCharacters(service_m_response.customer.firstName) + " " + StringTools.capitalizeFirstCharacters(
                        service_m_response.customer.lastName
                    )
            }

            ServiceHelper.getServiceNameWithId(
                activity,
                service_m_response.demandCard.mainCategoryId,
                service_m_response.demandCard.subCategoryId,
                object : IDataListener<HashCategory> {
                    override fun onDataLoaded(data: HashCategory) {
                        if (!isSafeFragment(this@ServicemanChatFragment)) return
                        requireView().findViewById<TextView>(R.id.tvCategory)?.let {
                            requireView().findViewById<TextView>(R.id.tvCategory).text =
                                StringTools.capitalizeFirstCharacters(data.mainServiceName)
                        }

                        requireView().findViewById<TextView>(R.id.tvSubCategory)?.let {
                            requireView().findViewById<TextView>(R.id.tvSubCategory).text =
                                StringTools.capitalizeFirstCharacters(data.serviceName)
                        }

                        requireView().findViewById<TextView>(R.id.categoryText)?.let {
                            requireView().findViewById<TextView>(R.id.categoryText).text =
                                StringTools.capitalizeFirstCharacters(data.serviceName)
                        }
                    }
                })

            ServiceHelper.getLocationWithId(activity,
                service_m_response.demandCard.cityId,
                service_m_response.demandCard.countyId, object : IDataListener<UserLocation> {
                    override fun onDataLoaded(data: UserLocation) {
                        if (!isSafeFragment(this@ServicemanChatFragment)) return
                        requireView().findViewById<TextView>(R.id.tvLocation)?.let {
                            requireView().findViewById<TextView>(R.id.tvLocation).text =
                                StringTools.capitalizeFirstCharacters(data.countyName)
                        }
                    }
                })

            requireView().findViewById<TextView>(R.id.tvNote)?.let {
                requireView().findViewById<TextView>(R.id.tvNote).text =
                    service_m_response.demandCard.note
            }
            convertPhotoData(service_m_response.demandCard.photos)
            // Stored for later reads; configureBottomBar receives the serviceman status directly
            // as an argument.
            demandCardStatusId = service_m_response.demandCard.statusId
            demandCardServicemanStatusId =
                service_m_response.demandCard.demandCardServicemanStatusId
            // An allowMessage value of 0 overrides the status and hides the input inside
            // configureBottomBar.
            var allowMessage = service_m_response.allowMessage
            configureBottomBar(demandCardServicemanStatusId, allowMessage)
            // Shows the overflow button exactly when morePopup will show at least one item. The
            // reference item needs the status equal to this code, and the complete item needs a
            // different status with the complete request not in use; together these reduce to this
            // condition. Keep the two methods in step.
            if (service_m_response.demandCard.statusId == "U2tto5SMPfg=" || !service_m_response.isUsingSendCompleteRequest) {
                requireView().findViewById<ImageView>(R.id.actionMore)?.let {
                    requireView().findViewById<ImageView>(R.id.actionMore).visibility =
                        View.VISIBLE
                }
            } else {
                requireView().findViewById<ImageView>(R.id.actionMore)?.let {
                    requireView().findViewById<ImageView>(R.id.actionMore).visibility =
                        View.GONE
                }
            }


        }
    }

    /**
     * Each chip sends its text at once as a TEXT message without touching the input box. The chip
     * adapter is rebuilt every time configureBottomBar shows the input.
     */
    private fun injectShortTextAdapter() {
        val data = mutableListOf(
            "Merhaba",
            "Yardımcı olmak isterim",
            "Detayları öğrenebilir miyim?",
            "Keşif yapmam gerekiyor"
        )
        val shortMessageAdapter = ServicemanShortTextAdapter(context!!, data)
        rvShortMessage?.let {
            rvShortMessage!!.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        rvShortMessage?.let {
            rvShortMessage!!.adapter = shortMessageAdapter
        }
        shortMessageAdapter.onItemClick { item ->
            sendMessage(MessageType.TEXT, item)
        }
    }

    /**
     * Statuses not listed leave llMessageBox and the chips as they were. The two cases that show
     * the input also offer the showcase while fewer than three showings are counted: counts 0, 1
     * and 2 show it, and each showing adds one.
     */
    private fun configureBottomBar(demandCardServicemanStatusId: String, isAllowMessage: Int) {

        when (demandCardServicemanStatusId) {
            "L2szd8IdI11SlashRep11E=" -> {
                requireView().findViewById<LinearLayout>(R.id.llMessageBox)?.let {
                    requireView().findViewById<LinearLayout>(R.id.llMessageBox).visibility =
                        View.GONE
                }
                rvShortMessage?.let { rvShortMessage!!.visibility = View.GONE }

            }

            "QHwQ+ob1yeE=" -> {
                requireView().findViewById<LinearLayout>(R.id.llMessageBox)?.let {
                    requireView().findViewById<LinearLayout>(R.id.llMessageBox).visibility =
                        View.GONE
                }
                rvShortMessage?.let { rvShortMessage!!.visibility = View.GONE }
            }

            "lnH1Ud6xztg=" -> {

                if (AppcentApplication.clientPreferences.showCaseCount < 3) {
                    showCaseDialog()
                }
                requireView().findViewById<LinearLayout>(R.id.llMessageBox)?.let {
                    requireView().findViewById<LinearLayout>(R.id.llMessageBox).visibility =
                        View.VISIBLE
                }
                rvShortMessage?.let { rvShortMessage!!.visibility = View.VISIBLE }
                injectShortTextAdapter()
            }

            "U2tto5SMPfg=" -> {
                if (AppcentApplication.clientPreferences.showCaseCount < 3) {
                    showCaseDialog()
                }

                requireView().findViewById<LinearLayout>(R.id.llMessageBox)?.let {
                    requireView().findViewById<LinearLayout>(R.id.llMessageBox).visibility =
                        View.VISIBLE
                }
                rvShortMessage?.let { rvShortMessage!!.visibility = View.VISIBLE }
                injectShortTextAdapter()
            }
        }

        //Hide the message box in every state when messaging isn't allowed
        if(isAllowMessage == 0) {
            requireView().findViewById<LinearLayout>(R.id.llMessageBox)?.let {
                requireView().findViewById<LinearLayout>(R.id.llMessageBox).visibility =
                    View.GONE
            }
            rvShortMessage?.let { rvShortMessage!!.visibility = View.GONE }
        }
    }

    /**
     * Rebuilds the grid list from scratch. With no photos, injectPhotoAdapter attaches nothing, so
     * rvImageViewer keeps whatever adapter it had.
     */
    private fun convertPhotoData(photos: List<Photo>) {
        imageGridViewerList.clear()
        for (item in photos) {
            imageGridViewerList.add(
                ImageGridViewerModel(
                    ImageGridViewerModel.ImageType.IMAGE,
                    item.photoId,
                    -1
                )
            )
        }

        injectPhotoAdapter()
    }

    private fun injectPhotoAdapter() {

        if (activity != null) {
            if (imageGridViewerList.isNotEmpty()) {
                val adapter = ImageGridViewerAdapter(
                    activity!!,
                    imageGridViewerList,
                    true
                )
                adapter.isEditMode(true)
                requireView().findViewById<RecyclerView>(R.id.rvImageViewer)?.let {
                    requireView().findViewById<RecyclerView>(R.id.rvImageViewer).adapter = adapter
                }

                adapter.setImageViewerListener(object :
                    ImageGridViewerAdapter.ImageGridViewerListener {
                    // The viewer receives every photo path plus the tapped index, so it opens at
                    // the tapped photo among all of them.
                    override fun onImage(position: Int) {
                        val serverImageList =
                            imageGridViewerList.map { element -> element.path }.toTypedArray()
                        val dialog = ImageViewerDialog.newInstance(serverImageList, position)
                        dialog.show(childFragmentManager, "ImageViewer")
                    }

                    override fun onAddImage() {

                    }

                    override fun onAction(position: Int) {

                    }

                })
            }
        }
    }

    /**
     * Each lookup is null-checked, so a layout without one of these views simply gets no listener
     * for it.
     */
    override fun initListeners() {
        requireView().findViewById<EditText>(R.id.etMessage)?.let {
            requireView().findViewById<EditText>(R.id.etMessage).addTextChangedListener(this)
        }

        requireView().findViewById<ImageView>(R.id.ivSendMessage)?.let {
            requireView().findViewById<ImageView>(R.id.ivSendMessage).setOnClickListener(this)
        }

        requireView().findViewById<ImageView>(R.id.ivSendAttachment)?.let {
            requireView().findViewById<ImageView>(R.id.ivSendAttachment).setOnClickListener(this)
        }

        requireView().findViewById<ImageView>(R.id.actionBack)?.let {
            requireView().findViewById<ImageView>(R.id.actionBack).setOnClickListener(this)
        }

        requireView().findViewById<ImageView>(R.id.scrollToDown)?.let {
            requireView().findViewById<ImageView>(R.id.scrollToDown).setOnClickListener(this)
        }

        requireView().findViewById<ImageView>(R.id.actionMore)?.let {
            requireView().findViewById<ImageView>(R.id.actionMore).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.actionBack -> {
                fragmentManager?.let {
                    fragmentManager!!.popBackStack()
                }
            }
            R.id.ivSendAttachment -> {
                showFilterDialog()
            }
            R.id.ivSendMessage -> {
                sendMessageText()
            }
            // This only scrolls; the scroll listener hides the arrow once the last row is visible.
            R.id.scrollToDown -> {
                requireView().findViewById<RecyclerView>(R.id.rvCustomerChat)?.let {
                requireView().findViewById<RecyclerView>(R.id.rvCustomerChat).scrollToPosition(
                    chatList.size - 1
                )
                }
            }
            R.id.actionMore -> {
                morePopup(v)
            }
        }
    }

    private fun morePopup(view: View?) {
        val popup = PopupMenu(activity, view) //Creating the instance of PopupMenu
        popup.menuInflater.inflate(
            R.menu.serviceman_chat_menu,
            popup.menu
        )
        // Without a stored response, both items keep the visibility set in the menu resource.
        servicemanMessageResponse?.let { response ->
            val completedDemandMenu: MenuItem =
                popup.menu.findItem(R.id.actionCompletedDemand)
            completedDemandMenu.isVisible =
                response.demandCard.statusId != "U2tto5SMPfg=" && !response.isUsingSendCompleteRequest
            val referenceJobMenu: MenuItem =
                popup.menu.findItem(R.id.actionAddReferenceJob)
            referenceJobMenu.isVisible = response.demandCard.statusId == "U2tto5SMPfg="
        }

        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {

            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.actionCompletedDemand -> {
                        var acceptDemandCompleteRequest: Boolean = true
                        // Any MessageX with the type code checked here blocks a new completion
                        // request. The loop runs through the whole list, showing the toast once
                        // per matching message.
                        for (chatItem: Any in chatList) {
                            if (chatItem is MessageX) {
                                if (chatItem.messageTypeId == "i2amZfc5vqg=") {
                                    acceptDemandCompleteRequest = false
                                    showToast("Talep tamamlama isteğiniz müşteri tarafından değerlendirilmektedir.")
                                }
                            }
                        }

                        if (acceptDemandCompleteRequest) {
                            // The request is sent only when a messageId is known.
                            messageId?.let {
                                servicemanChatController?.let {
                                    servicemanChatController!!.demandComplete(
                                        messageId!!,
                                        object : IDataListener<BaseResponse> {
                                            override fun onDataLoaded(data: BaseResponse) {
                                                fetchMessageDetail()
                                            }
                                        })
                                }
                            }
                        }

                    }
                    R.id.actionAddReferenceJob -> {
                        showBottonSheet()
                    }
                }
                return true
            }
        })
        popup.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with the reference camera code go to the bottom sheet. Any other result is
        // checked for a picker image and, if one is present, sent as a photo; without an image
        // nothing is sent.
        if (requestCode == RC_REFERENCE_CAMERA) {
            bottomSheet?.let { bottomSheet!!.onActivityResult(requestCode, resultCode, data) }
        } else {
            ImagePicker.getFirstImageOrNull(data)?.let { image ->
                sendPhoto(File(image.path))
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Missing files are skipped without notice, and the whole file is Base64-encoded into the
     * message text.
     */
    private fun sendPhoto(imageFile: File) {
        if (imageFile.exists()) {
            val base64Data = fileToBase64(imageFile)
            sendMessage(MessageType.PHOTO, base64Data)
        }
    }

    /**
     * Camera and gallery results arrive later in onActivityResult. Every option starts its action
     * and then dismisses the sheet.
     */
    private fun showFilterDialog() {
        val mDialog = BottomSheetDialog(activity!!)
        val mLinearLayout = LinearLayout(context)
        mLinearLayout.orientation = LinearLayout.VERTICAL
        mLinearLayout.setPadding(0, 20, 0, 20)

        val photoItem = layoutInflater.inflate(
            R.layout.simple_list_item,
            null
        ) as FrameLayout
        photoItem.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_camera)
        photoItem.findViewById<TextView>(R.id.text).text = "Fotoğraf Çek"
        photoItem.setOnClickListener {
            ImagePicker.cameraOnly().start(this)
            mDialog.dismiss()
        }
        mLinearLayout.addView(photoItem)

        val galleryItem = layoutInflater.inflate(
            R.layout.simple_list_item,
            null
        ) as FrameLayout
        galleryItem.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_galery)
        galleryItem.findViewById<TextView>(R.id.text).text = "Galeriden Seç"
        galleryItem.setOnClickListener {
            ImagePicker.create(this).single().start()
            mDialog.dismiss()
        }
        mLinearLayout.addView(galleryItem)

        val locationItem = layoutInflater.inflate(
            R.layout.simple_list_item,
            null
        ) as FrameLayout
        locationItem.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_location)
        locationItem.findViewById<TextView>(R.id.text).text = "Konum Paylaş"
        locationItem.setOnClickListener {
            // Resetting the counter here gives each tap its own retry budget.
            timeoutCounter = 10
            getLocationAndSend()
            mDialog.dismiss()
        }
        mLinearLayout.addView(locationItem)

        val shareItem = layoutInflater.inflate(
            R.layout.simple_list_item,
            null
        ) as FrameLayout
        shareItem.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.koctaslogo)
        shareItem.findViewById<TextView>(R.id.text).text = "Koçtaş'tan Ürün Paylaş"
        shareItem.setOnClickListener {
            LogFirebaseEvent("Hm_Koctas_Urun_Oner_Plus")
            // Adding 3 lifts the count to at least 3, so configureBottomBar stops offering the
            // showcase after the first share tap.
            AppcentApplication.clientPreferences.showCaseCount += 3
            try {
                // Opens the other app when it is installed and otherwise a web page; if the lookup
                // throws, the web page is used as well.
                val launchIntent =
                    activity!!.packageManager.getLaunchIntentForPackage("net.btpro.client.koctas")
                if (launchIntent != null) {
                    checkAppIntent(launchIntent, true)
                } else {
                    checkAppIntent(
                        Intent("android.intent.action.VIEW", Uri.parse("https://www.koctas.com.tr/")),
                        false
                    )
                }
            } catch (e: Exception) {
                checkAppIntent(
                    Intent("android.intent.action.VIEW", Uri.parse("https://www.koctas.com.tr/")),
                    false
                )
            }
            mDialog.dismiss()
        }
        mLinearLayout.addView(shareItem)

        val cancelItem = layoutInflater.inflate(
            R.layout.simple_list_item,
            null
        ) as FrameLayout
        cancelItem.findViewById<TextView>(R.id.text).text = "Vazgeç"
        cancelItem.findViewById<View>(R.id.divider).visibility = View.GONE
        cancelItem.setOnClickListener { mDialog.dismiss() }
        mLinearLayout.addView(cancelItem)
        mDialog.setContentView(mLinearLayout)
        mDialog.show()
    }

    /**
     * The first share shows an explanation dialog instead of launching: a count of 0 shows the
     * dialog and becomes 1, and every later tap starts the intent directly. The flag only chooses
     * the dialog image.
     */
    private fun checkAppIntent(mIntent: Intent?, isHaveApp: Boolean) {
        if (AppcentApplication.clientPreferences.shareItemCount < 1) {
            AppcentApplication.clientPreferences.shareItemCount += 1
            if (isHaveApp) {
                showKoctasMobilDialog(R.drawable.ic_koctas_share, mIntent!!)
            } else {
                showKoctasMobilDialog(R.drawable.ic_share_popup, mIntent!!)
            }
        } else {
            startActivity(mIntent)
        }
    }

    /**
     * The positive button starts the intent and the negative one only closes the dialog; without a
     * context nothing is shown.
     */
    private fun showKoctasMobilDialog(icon: Int, intent: Intent) {
        context?.let {
            val builder = InfoDialog.Builder(it)
            builder.setImage(icon)
            builder.setTitle("Koçtaş Online mağazalarında “Ürünü Paylaş” ikonuna basarak \nseçtiğiniz ürünü Obsalin’de müşterilerinize önerebilirsiniz")
            builder.setTitleGravity(Gravity.CENTER)
            builder.setPositiveButtonText("KOÇTAŞ’tan ÜRÜN PAYLAŞ", object : View.OnClickListener {
                override fun onClick(view: View) {
                    startActivity(intent)
                }
            })
            builder.setNegativeButtonText("DAHA SONRA", object : View.OnClickListener {
                override fun onClick(view: View) {
                    builder.dismiss()
                }
            })

            builder.show()
        }
    }

    /**
     * Retries every 500 ms while the controller reports no fix. The counter is decremented after
     * the retried call returns, so the first retry still sees 10: attempts run with 10, 10, 9 down
     * to 1, and the call that sees 0 shows the toast about 5.5 s after the tap. When location is
     * off or geocoding finds nothing, the controller calls no listener and the retries end without
     * a toast.
     */
    internal fun getLocationAndSend() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(
                        parent!!,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Asks only once per fragment instance and then returns. On later calls the
                    // lookup goes ahead whether or not permission was granted, and any exception
                    // is caught below.
                    if (!isPermissionRequested) {
                        isPermissionRequested = true
                        ActivityCompat.requestPermissions(
                            parent!!, arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ), RC_PERMISSION_LOCATION
                        )
                        AppcentApplication.progressDialog.hideProgress()
                        return
                    }
                }
            }

            if (timeoutCounter <= 0) {
                AppcentApplication.progressDialog.hideProgress()
                showToast("Konumunuz bulunamadı. Lütfen daha sonra tekrar deneyiniz.")
                return
            }

            // Without a controller nothing is attempted and the progress dialog is left as it is.
            servicemanChatController?.let {
                servicemanChatController!!.getLocation(object : IDataListener<String?> {
                    override fun onDataLoaded(data: String?) {
                        if (data == null) {
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    getLocationAndSend()
                                    timeoutCounter--
                                }
                            }, 500)
                        } else {
                            AppcentApplication.progressDialog.hideProgress()
                            showLocationDialog(data)
                        }
                    }
                })
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The address line becomes the text of the LOCATION message, and the negative button just
     * closes the dialog.
     */
    internal fun showLocationDialog(data: String) {

        context?.let {
            val builder =
                InfoDialog.Builder(it)
            builder.setImage(R.drawable.ic_chat_location)
                .setTitle("Konum Paylaş")
                .setTitleGravity(Gravity.CENTER)
                .setMessage(data)
                .setMessageGravity(Gravity.CENTER)
                .setPositiveButtonText("Gönder", object : View.OnClickListener {
                    override fun onClick(view: View) {
                        sendMessage(MessageType.LOCATION, data)
                    }
                })
                .setNegativeButtonText("Vazgeç", object : View.OnClickListener {
                    override fun onClick(view: View) {
                        builder.dismiss()
                    }
                })
                .show()
        }

    }

    /**
     * Hides the send button before sending, and sendMessage shows it again only on failure. Text
     * containing the domain checked here goes out as URL and other text as TEXT; blank text only
     * triggers a warning.
     */
    private fun sendMessageText() {
        if (!requireView().findViewById<EditText>(R.id.etMessage).text.toString().isBlank()) {
            requireView().findViewById<ImageView>(R.id.ivSendMessage)
                ?.let { sendMessageButton ->
                    AnimationFactory.hide(sendMessageButton)
                }
            if (requireView().findViewById<EditText>(R.id.etMessage).text.toString()
                    .contains("koctas.com.tr")
            ) {
                sendMessage(
                    MessageType.URL,
                    requireView().findViewById<EditText>(R.id.etMessage).text.toString()
                )
            } else {
                sendMessage(
                    MessageType.TEXT,
                    requireView().findViewById<EditText>(R.id.etMessage).text.toString()
                )
            }
        } else {
            servicemanChatController?.let {
                servicemanChatController!!.showWarningToast("Mesaj gönderebilmek için lütfen mesaj kutusunu boş bırakmayın.")
            }
        }
    }


    /**
     * On success the accept and billboard flags are cleared, so only the first message sent from
     * this screen carries them. The input is emptied and the chat refreshed, if it is still shown.
     * On failure the typed text stays in the box and a typed message's send button shows again.
     */
    private fun sendMessage(mType: MessageType, text: String) {
        servicemanChatController?.let {
            servicemanChatController!!.sendMessage(isAcceptMessage, isBillBoardInformationMessage, demandCardId, messageId, mType.value, text, object :
                IDataListener<Boolean> {
                override fun onDataLoaded(data: Boolean) {
                    if (data) {
                        isAcceptMessage = false
                        isBillBoardInformationMessage = false
                        // Stored before the safety check, so it is recorded even when the view is
                        // already gone.
                        AppcentApplication.clientPreferences.demandCardIdNew = demandCardId
                        if (!isSafeFragment(this@ServicemanChatFragment)) return
                        requireView().findViewById<EditText>(R.id.etMessage)?.let {
                            requireView().findViewById<EditText>(R.id.etMessage).setText("")
                        }
                        fetchMessageDetail()
                    } else if (isSafeFragment(this@ServicemanChatFragment) && (mType == MessageType.TEXT || mType == MessageType.URL)) {
                        requireView().findViewById<ImageView>(R.id.ivSendMessage)?.let { AnimationFactory.show(it) }
                    }
                }
            })
        }
    }

    /**
     * s is the text before the edit. Deleting the only character hides the send button, and any
     * insertion into an empty box shows it. For example, "a" with after 0 hides the button, and an
     * empty box with after 3 from a paste shows it.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        if (s != null) {
            if (s.length == 1 && after == 0) {
                requireView().findViewById<ImageView>(R.id.ivSendMessage)
                    ?.let { sendMessageButton ->
                        AnimationFactory.hide(sendMessageButton)
                    }

            } else if (s.isEmpty() && (after == 1 || after > s.length)) {
                requireView().findViewById<ImageView>(R.id.ivSendMessage)
                    ?.let { sendMessageButton ->
                        AnimationFactory.show(sendMessageButton)
                    }
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    companion object {
        /**
         * onActivityResult routes results carrying RC_REFERENCE_CAMERA to the bottom sheet;
         * RC_PERMISSION_LOCATION tags the permission request in getLocationAndSend.
         */
        private val RC_REFERENCE_CAMERA = 1907
        private val RC_PERMISSION_LOCATION = 665
        private val ARG_MESSAGE_ID = "ARG_MESSAGE_ID"
        private val ARG_DEMANDCARD_ID = "ARG_DEMANDCARD_ID"
        private val ARG_IS_ACCEPT_MESSAGE = "ARG_IS_ACCEPT_MESSAGE"
        private val ARG_IS_BILLBOARD_INFORMATION_MESSAGE = "ARG_IS_BILLBOARD_INFORMATION_MESSAGE"

        @JvmStatic
        fun newInstance(
            messageID: String?,
            demandCardId: String?,
            isAcceptMessage: Boolean = false,
            isBillBoardInformationMessage: Boolean = false
        ): ServicemanChatFragment {
            val fragment = ServicemanChatFragment()
            val args = Bundle()

            messageID?.let {
                args.putString(ARG_MESSAGE_ID, messageID)
            }
            demandCardId?.let {
                args.putString(ARG_DEMANDCARD_ID, demandCardId)
            }
            args.putBoolean(ARG_IS_ACCEPT_MESSAGE, isAcceptMessage)
            args.putBoolean(ARG_IS_BILLBOARD_INFORMATION_MESSAGE, isBillBoardInformationMessage)
            fragment.arguments = args
            return fragment
        }
    }

}
