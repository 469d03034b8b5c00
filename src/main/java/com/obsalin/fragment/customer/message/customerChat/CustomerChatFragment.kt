/*
 * Runs one chat between a customer and a serviceman. The fragment reads the message, demand card
 * and serviceman ids from its arguments, builds a CustomerMessageController and keeps two fetch
 * paths running through it. fetchProfileDetail runs on resume and after approvals and ratings. It
 * stores customerDetailsMessageResponse and, through configuareToolbar, sets the header, the
 * demand summary, the status-driven bottom bar and the call button. fetchMessageDetail is polled
 * every five seconds while the fragment is visible, and it rebuilds chatList for the adapter. Both
 * paths overwrite messageId and allowMessageType from the server, and those two fields gate
 * sending, the more menu and the deal actions.
 */
package com.obsalin.fragment.customer.message.customerChat

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupMenu

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.dialog.ImageDialog.ImageViewerDialog
import com.obsalin.dialog.InfoDialog.InfoDialog
import com.obsalin.dialog.RateAndCommentDialog.DemandCardRateAndCommentDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandType
import com.obsalin.fragment.customer.message.CustomerMessageController
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.BaseResponse
import com.obsalin.model.UserLocation
import com.obsalin.model.customer.demand.message.CustomerDetailsMessageResponse
import com.obsalin.model.customer.demand.message.Message
import com.obsalin.model.customer.demand.message.Photo
import com.obsalin.model.hash.HashCategory
import com.obsalin.utils.AnimationFactory
import com.obsalin.utils.IDataListener
import com.obsalin.utils.fileToBase64
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools
import com.obsalin.view.ImageGridViewer.ImageGridViewerAdapter
import com.obsalin.view.ImageGridViewer.ImageGridViewerModel
import com.obsalin.view.TopSheetBehavior

import kotlinx.android.synthetic.main.chat_showcase_view.view.*
import kotlinx.android.synthetic.main.fragment_customer_chat.view.*
import kotlinx.android.synthetic.main.simple_list_item.view.*

import java.io.File

/**
 * Bundle keys for the three ids. newInstance and onCreate spell the same literals directly, so
 * renaming a key means changing those literals as well.
 */
private const val ARG_MESSAGE_ID = "ARG_MESSAGE_ID"
private const val ARG_DEMANDCARD_ID = "ARG_DEMANDCARD_ID"
private const val ARG_SERVICEMAN_ID = "ARG_SERVICEMAN_ID"

class CustomerChatFragment : BaseFragment(), TextWatcher,ReferenceApprovalInterface {
    /**
     * Request code passed with the CALL_PHONE permission request in callServiceman.
     */
    private var CALL_PHONE_PERMISSION = 666
    /**
     * The three conversation ids are seeded from the arguments and then replaced by server
     * responses. messageId is kept null whenever the server returns the value compared against in
     * fetchProfileDetail and fetchMessageDetail.
     */
    internal var messageId: String? = null
    internal var demandCardId: String? = null
    internal var servicemanId: String? = null

    /**
     * Flat list the adapter renders. Each message group adds a date entry followed by that group's
     * messages, so the list mixes item types and its size counts the date rows too.
     */
    private var chatList =  mutableListOf<Any>()
    internal var messageController: CustomerMessageController? = null
    /**
     * Serviceman status read by configureBottomBar and configuareInfo. It is replaced by
     * demandCardServicemanStatusId once the profile response loads.
     */
    private var statusId :String? = "QHwQ+ob1yeE="
    /**
     * Messaging mode taken from the server's allowMessage. 0 hides the message box and turns
     * sendRedemand into a reopen action. callDealServiceman sets it to 2 and
     * callCancelDealServiceman sets it to 1 until the next fetch overwrites it.
     */
    private var allowMessageType = 1
    /**
     * True when the last row was visible before the latest refresh. setChatData uses it to decide
     * whether to auto-scroll.
     */
    private var isScrollEnd = true
    /**
     * Set after the first location permission request. Later calls to getLocationAndSend skip the
     * request and go on to the location lookup whether or not permission was granted.
     */
    private var isPermissionRequested = false
    /**
     * Remaining location attempts. It is reset to 10 when the user picks location sharing, and
     * getLocationAndSend stops with a toast once it is zero or below.
     */
    internal var timeoutCounter = 10
    /**
     * Both start at "-1" and are filled from the response in configuareToolbar. morePopup reads
     * them to choose which menu items to show.
     */
    private var demandCardServicemanStatusId : String? = "-1"
    private var demandCardStatusId : String? = "-1"
    private var chatAdapter: CustomerChatAdapter? = null
    private var customerDetailsMessageResponse : CustomerDetailsMessageResponse? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Demand card photos for the summary grid, rebuilt by convertPhotoData.
     */
    private var imageGridViewerList : MutableList<ImageGridViewerModel> = mutableListOf()

    /**
     * The ids are read only when arguments exist. newInstance leaves out any id that was null, so
     * getString returns null for it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            messageId = arguments?.getString("ARG_MESSAGE_ID")
            demandCardId = arguments?.getString("ARG_DEMANDCARD_ID")
            servicemanId = arguments?.getString("ARG_SERVICEMAN_ID")
        }
    }

    /**
     * The controller must be created before getMessagesPeriodically runs, because every fetch goes
     * through messageController and is silently skipped while it is null.
     */
    override fun onCreateFinished() {
        (activity as? CustomerMainPageActivity)?.setBottomNavigationBar(false)
        // Resizes the window for the soft keyboard so the message box stays above it.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        context?.let {
            messageController = CustomerMessageController(it)
            layoutManager = LinearLayoutManager(it,LinearLayoutManager.VERTICAL,false)
            // stackFromEnd keeps the newest messages anchored at the bottom of the list.
            layoutManager?.stackFromEnd = true
            view?.rvCustomerChat?.layoutManager = layoutManager

        }

        // On a fresh start the response is still null, so fetchProfileDetail configures the
        // toolbar later. This branch matters only when the view is rebuilt while a response is
        // already held.
        if(customerDetailsMessageResponse?.serviceman !=  null){
            configuareToolbar()
        }

        topSheetInit()
        getMessagesPeriodically()
        injectChatAdapter()
        configuareUi()
    }

    /**
     * Refetches the profile every time the fragment resumes, so status changes made on other
     * screens reach the header and the bottom bar.
     */
    override fun onResume() {
        super.onResume()
        fetchProfileDetail()
    }

    /**
     * Fetches once at once, then every 5000 ms. The runnable reschedules itself only while
     * isVisible is true, so hiding the fragment ends the loop. onResume does not restart it; each
     * call to onCreateFinished starts a new loop.
     */
    private fun getMessagesPeriodically() {
        fetchMessageDetail()

        // Handler() binds to the looper of the calling thread, so every polled fetch is posted
        // back on that thread.
        val handler = Handler()
        var delay : Long = 5000
        handler.postDelayed(object : Runnable {
            override fun run() {
                fetchMessageDetail()
                val visible = isVisible
                if (visible) {
                    handler.postDelayed(this, delay)
                }

            }
        }, delay)

    }

    /**
     * Shows the call and more actions, then hides the scroll-down button once the last row becomes
     * visible. API 23 and later use View.setOnScrollChangeListener and older versions use
     * RecyclerView.setOnScrollListener. Neither listener shows the button; setChatData does that
     * when new rows arrive off screen.
     */
    private fun configuareUi() {
        view?.actionCall?.visibility = View.VISIBLE
        view?.actionMore?.visibility = View.VISIBLE

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            view?.rvCustomerChat?.setOnScrollChangeListener { _, _, _, _, _ ->
                if(layoutManager?.findLastVisibleItemPosition() == chatList.size - 1){
                    view?.scrollToDown?.visibility = View.GONE
                }
            }

        } else {

            view?.rvCustomerChat?.setOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if(layoutManager?.findLastVisibleItemPosition() == chatList.size - 1){
                        view?.scrollToDown?.visibility = View.GONE
                    }
                }
            })
        }
    }

    /**
     * Shows a tooltip overlay. tooltipType 1 shows only the first title and description, 2 shows
     * only the second, and any other value shows both. Every type except 2 adds one to
     * showCaseCount when shown. Any exception during inflation or display is swallowed, so the
     * tooltip simply does not appear.
     */
    private fun showCaseDialog(title1 : String, desc1 : String, title2 : String, desc2 : String, tooltipType : Int ) {
        var dialog : AlertDialog? = null
        try {
            val popView = layoutInflater.inflate(R.layout.chat_showcase_view, null)
            popView.showcaseContainer.setOnClickListener {
                // Example: on its second showing the count rises from 1 to 2 on display, and this
                // tap lifts it to 3. configureBottomBar then stops offering the product tooltip.
                if(AppcentApplication.clientPreferences.showCaseCount == 2){
                    AppcentApplication.clientPreferences.showCaseCount = AppcentApplication.clientPreferences.showCaseCount.plus(1)
                }
                dialog?.dismiss()
            }

            if(tooltipType == 1){
                popView.llShareKoctas.visibility = View.VISIBLE
                popView.titleTextView.text = title1
                popView.messageTextView.text = desc1

                AppcentApplication.clientPreferences.showCaseCount = AppcentApplication.clientPreferences.showCaseCount.plus(1)

            } else if(tooltipType == 2) {
                popView.llOtherDots.visibility = View.VISIBLE
                popView.titleOtherDotsTextView.text = title2
                popView.messageOtherDotsTextView.text = desc2

            } else {
                popView.llShareKoctas.visibility = View.VISIBLE
                popView.titleTextView.text = title1
                popView.messageTextView.text = desc1

                AppcentApplication.clientPreferences.showCaseCount = AppcentApplication.clientPreferences.showCaseCount.plus(1)

                popView.llOtherDots.visibility = View.VISIBLE
                popView.titleOtherDotsTextView.text = title2
                popView.messageOtherDotsTextView.text = desc2

            }

            // Full-screen theme with a transparent window background and a dim of 0.7, so the
            // showcase layout is drawn over a darkened screen.
            val builder = AlertDialog.Builder(activity, R.style.AppTheme_NoActionBar)
                    .setView(popView)
                    .setCancelable(true)

            dialog = builder.create()
            dialog?.let {
                it.window?.setBackgroundDrawableResource(android.R.color.transparent)
                it.window?.attributes?.dimAmount = .7f
                it.show()
            }

        }catch (e : Exception){

        }

    }


    /**
     * Called through ReferenceApprovalInterface when the customer answers a reference-photo
     * request. messageType 1 counts as success, 0 shows the server's message, and any other value
     * shows a generic error. Approving a completion request also opens the rating dialog. The
     * profile is refetched in every case so the status-driven views update.
     */
    override fun onClickRefApproval(isApproval: Boolean, isServicemanCompleteRequest: Boolean, id: String) {
        messageController?.approvalReferencePhoto(isApproval,isServicemanCompleteRequest, id, object : IDataListener<BaseResponse> {
            override fun onDataLoaded(data: BaseResponse) {
                if(data.messageType==1){
                    messageController?.showSuccessToast("İşlem Tamamlandı")
                    if(isApproval && isServicemanCompleteRequest){
                        showRateServicemanDialog()
                    }
                }else if(data.messageType==0){
                    messageController?.showFailToast(data.message)
                } else {
                    messageController?.showFailToast("İşlem gerçekleştirilemedi, daha sonra tekrar deneyiniz")
                }
                fetchProfileDetail()
            }
        })
    }

    /**
     * The adapter gets the hosting activity and the same chatList instance. setChatData edits that
     * list in place and then notifies the adapter, so chatList must not be reassigned.
     */
    private fun injectChatAdapter() {
        parent?.let {activity->
            chatAdapter = CustomerChatAdapter(activity,chatList,this)
            view?.rvCustomerChat?.adapter = chatAdapter
        }
    }

    /**
     * Builds the attachment bottom sheet in code from simple_list_item rows: camera, gallery,
     * location, retailer product share and cancel. Each row dismisses the sheet after starting its
     * action. Picked images come back through onActivityResult.
     */
    private fun showFilterDialog() {
        val dialog = BottomSheetDialog(activity!!)
        val mLinearLayout = LinearLayout(context)
        mLinearLayout.orientation = LinearLayout.VERTICAL
        mLinearLayout.setPadding(0, 20, 0, 20)

        val photoLL =  layoutInflater.inflate(R.layout.simple_list_item, null) as FrameLayout
        photoLL.image.setImageResource(R.drawable.ic_camera)
        photoLL.text.text = "Fotoğraf Çek"
        photoLL.setOnClickListener {
            // The camera result is caught by the same shouldHandle check in onActivityResult as
            // gallery picks.
            ImagePicker.cameraOnly().start(this@CustomerChatFragment)
            dialog.dismiss()
        }
        mLinearLayout.addView(photoLL)

        val galeryLL =  layoutInflater.inflate(R.layout.simple_list_item, null) as FrameLayout
        galeryLL.image.setImageResource(R.drawable.ic_galery)
        galeryLL.text.text = "Galeriden Seç"
        galeryLL.setOnClickListener {
            // single() limits the gallery to one image, which matches getFirstImageOrNull in
            // onActivityResult.
            ImagePicker.create(this@CustomerChatFragment)
                    .single()
                    .start()
            dialog.dismiss()
        }
        mLinearLayout.addView(galeryLL)

        val locationLl =  layoutInflater.inflate(R.layout.simple_list_item, null) as FrameLayout
        locationLl.image.setImageResource(R.drawable.ic_location)
        locationLl.text.text = "Konum Paylaş"
        locationLl.setOnClickListener {
            // Restores the attempt budget before each new location request.
            timeoutCounter = 10
            getLocationAndSend()

            dialog.dismiss()
        }
        mLinearLayout.addView(locationLl)


        val koctasLayout =  layoutInflater.inflate(R.layout.simple_list_item, null) as FrameLayout
        koctasLayout.image.setImageResource(R.drawable.koctaslogo)
        koctasLayout.text.text = "Koçtaş'tan Ürün Paylaş"

        koctasLayout.setOnClickListener {
            // Adding 3 lifts any non-negative showCaseCount to at least 3, so configureBottomBar
            // no longer shows the product-share tooltip.
            AppcentApplication.clientPreferences.showCaseCount = AppcentApplication.clientPreferences.showCaseCount+3

            LogFirebaseEvent("Cs_Koctas_Urun_Oner_Plus")

            try{
                // Uses the retailer app's launch intent when it is installed. When it is not
                // installed, or the lookup throws, a browser intent for the retailer's site is
                // used instead.
                val launchIntent = activity!!.packageManager.getLaunchIntentForPackage("net.btpro.client.koctas")
                if(launchIntent != null){
                    checkAppIntent(launchIntent,true)
                }else{
                    checkAppIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.koctas.com.tr/")),false)
                }
            }catch (e : Exception){
                checkAppIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.koctas.com.tr/")),false)
            }

            dialog.dismiss()
        }
        mLinearLayout.addView(koctasLayout)

        val cancelLL =  layoutInflater.inflate(R.layout.simple_list_item, null) as FrameLayout
        cancelLL.text.text = "Vazgeç"
        cancelLL.divider.visibility= View.GONE
        cancelLL.setOnClickListener {
            dialog.dismiss()
        }
        mLinearLayout.addView(cancelLL)

        dialog.setContentView(mLinearLayout)
        dialog.show()
    }

    /**
     * Only while shareItemCount is below 1 is an explanatory dialog shown instead of launching at
     * once, with an image chosen by whether the app is installed. The counter is bumped first, so
     * every later tap starts the intent directly.
     */
    private fun checkAppIntent(mIntent : Intent,isHaveApp : Boolean) {
        if(AppcentApplication.clientPreferences.shareItemCount<1){
            AppcentApplication.clientPreferences.shareItemCount = AppcentApplication.clientPreferences.shareItemCount + 1

            if(isHaveApp){
                showKoctasMobilDialog(R.drawable.ic_koctas_share,mIntent)
            }else{
                showKoctasMobilDialog(R.drawable.ic_share_popup,mIntent)
            }
        }else{
            startActivity(mIntent)
        }
    }

    /**
     * Info dialog whose positive button starts the given intent and whose negative button only
     * dismisses. Nothing is shown when context is null.
     */
    private fun showKoctasMobilDialog(drawable: Int, intent: Intent) {
        val infoDialog = context?.let {
            InfoDialog.Builder(it)
        }

        val imageId = drawable
        infoDialog?.setImage(imageId)

        infoDialog?.setTitle("Koçtaş Online mağazalarında “Ürünü Paylaş” ikonuna basarak \nseçtiğiniz ürünü Obsalin’de ustalar ile paylaşabilirsiniz")
        infoDialog?.setTitleGravity(Gravity.CENTER)
        infoDialog?.setPositiveButtonText("KOÇTAŞ’tan ÜRÜN PAYLAŞ", View.OnClickListener {
            startActivity(intent)

        })

        infoDialog?.setNegativeButtonText("DAHA SONRA", View.OnClickListener {
            infoDialog.dismiss()
        })


        infoDialog?.show()
    }

    /**
     * Handles only image picker results: the first picked image is sent as a PHOTO message. Every
     * result, handled or not, is then passed to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (com.esafirm.imagepicker.features.ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            val image = com.esafirm.imagepicker.features.ImagePicker.getFirstImageOrNull(data)
            val path = image.path
            sendPhoto(File(path));
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sends the file contents as the Base64 string produced by fileToBase64.
     */
    private fun sendPhoto(imgFile: File) {
        sendMessage(MessageType.PHOTO,fileToBase64(imgFile))
    }

    /**
     * On API 23 and later, the first call without location permission requests it with code 665,
     * hides the progress dialog and returns. Later calls skip the request. A remaining budget of
     * zero or less ends with a toast. Any exception is only printed.
     */
    internal fun getLocationAndSend(){
        try {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(parent!!,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && !isPermissionRequested) {

                    isPermissionRequested = true
                    ActivityCompat.requestPermissions(parent!!, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 665)
                    AppcentApplication.progressDialog.hideProgress()
                    return
                }
            }
            if(timeoutCounter<=0){
                AppcentApplication.progressDialog.hideProgress()
                showToast("Konumunuz bulunamadı. Lütfen daha sonra tekrar deneyiniz.")
                return
            }

            messageController?.getLocation(object : IDataListener<String?> {
                override fun onDataLoaded(data: String?) {
                    // A result containing "|" counts as a location and is offered for sending.
                    // "FAULT" shows a retry toast. The controller's plain address line goes to
                    // LocationDataListener, which offers it, and no fix yet (null) is retried there.
                    if(data != null && data.contains("|")){
                        showLocationDialog(data)
                    }
                    else if(data.equals("FAULT")){
                        showToast("Konum bilgisine hızlıca ulaşamadık. Tekrar deneyiniz.")
                    }
                    else LocationDataListener(this@CustomerChatFragment).onDataLoaded(data)
                }
            })

        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    /**
     * Shows the location text for confirmation. Only the Send button posts it as a LOCATION
     * message; the negative button just dismisses.
     */
    internal fun showLocationDialog(data: String) {
        val infoDialog = context?.let {
            InfoDialog.Builder(it)
        }
        infoDialog?.setImage(R.drawable.ic_chat_location)?.setTitle("Konum Paylaş")?.setTitleGravity(Gravity.CENTER)?.setMessage(data)?.setMessageGravity(Gravity.CENTER)?.setPositiveButtonText("Gönder", object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendMessage(MessageType.LOCATION,data)
                        }

                    })?.setNegativeButtonText("Vazgeç", View.OnClickListener {
           infoDialog.dismiss()
                    })?.show()
    }

    /**
     * Starts the demand summary sheet collapsed and swaps the header text and arrow icon as the
     * sheet expands or collapses. Tapping rlTitle switches between those two states using the same
     * tsb instance as the callback.
     */
    private fun topSheetInit() {
        val tsb = TopSheetBehavior.from(view?.top_sheet_container)
        tsb.state = TopSheetBehavior.STATE_COLLAPSED
        tsb.setTopSheetCallback(object : TopSheetBehavior.TopSheetCallback(){
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when(newState){
                    TopSheetBehavior.STATE_EXPANDED -> {
                        view?.sheetText?.visibility = View.INVISIBLE
                        view?.sheetIcon?.setImageResource(R.drawable.ic_arrow_up_green)

                    }
                    TopSheetBehavior.STATE_COLLAPSED -> {
                        view?.sheetText?.visibility = View.VISIBLE
                        view?.sheetIcon?.setImageResource(R.drawable.ic_arrow_bottom_green)

                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float, isOpening: Boolean?) {

            }

        })

        view?.rlTitle?.setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(tsb.state == TopSheetBehavior.STATE_EXPANDED){
                    tsb.state = TopSheetBehavior.STATE_COLLAPSED
                }else{
                    tsb.state = TopSheetBehavior.STATE_EXPANDED
                }
            }
        })


    }

    /**
     * Full refresh of the conversation header. The reply becomes customerDetailsMessageResponse
     * and replaces demandCardId, messageId and servicemanId, so a chat opened with only a demand
     * card and a serviceman can get its messageId here. It then rebuilds the toolbar. When
     * isShowPopup is set, it shows the agreement tooltip and passes the message id to
     * fetchHidePopup.
     */
    internal fun fetchProfileDetail(){
        // That one messageId value is sent as null, and the reply is mapped to null the same way.
        messageController?.fetchMessageDetail(false,if(messageId == "mEQwIVSTEzA=")null else messageId, demandCardId, servicemanId,1, object : IDataListener<CustomerDetailsMessageResponse> {
            override fun onDataLoaded(data: CustomerDetailsMessageResponse) {
                customerDetailsMessageResponse = data
                chatAdapter?.name = data.serviceman.firstName + " " + data.serviceman.lastName

                // demandCardId and servicemanId are replaced only here, never by the polling
                // fetch.
                demandCardId = data.demandCard.id
                messageId = if(data.messageId == "mEQwIVSTEzA=")null else data.messageId
                    servicemanId = data.serviceman.id
                allowMessageType = data.allowMessage
                if(this@CustomerChatFragment.customerDetailsMessageResponse?.serviceman !=  null){
                    configuareToolbar()
                }

                if (data.isShowPopup) {

                    showCaseDialog("", "", "Bu usta ile anlaştınız mı?", "Bu Usta ile Anlaş” seçeneği ile diğer ustaların bu talep ile ilgili size ulaşmamasını sağlayabilirsiniz.", 2)

                    messageController?.fetchHidePopup(data.messageId)
                }
            }
        })
    }

    /**
     * Polling fetch. It updates only messageId and allowMessageType and rebuilds the chat list.
     * Unlike fetchProfileDetail, it leaves customerDetailsMessageResponse and the toolbar
     * untouched.
     */
    private fun fetchMessageDetail(){
        messageController?.fetchMessageDetail(false,if(messageId == "mEQwIVSTEzA=")null else messageId, demandCardId, servicemanId,1, object : IDataListener<CustomerDetailsMessageResponse> {
            override fun onDataLoaded(data: CustomerDetailsMessageResponse) {
                chatAdapter?.name = data.serviceman.firstName + " " + data.serviceman.lastName

                messageId = if(data.messageId == "mEQwIVSTEzA=")null else data.messageId
                allowMessageType = data.allowMessage
                setChatData(data.messages)

                if (data.isShowPopup) {

                    showCaseDialog("", "", "Bu usta ile anlaştınız mı?", "Bu Usta ile Anlaş” seçeneği ile diğer ustaların bu talep ile ilgili size ulaşmamasını sağlayabilirsiniz.", 2)

                    messageController?.fetchHidePopup(data.messageId)
                }
            }
        })
    }

    /**
     * The last-row check runs before clear, while positions still refer to the old list. Example:
     * with 10 rows and row 9 visible, isScrollEnd is true and the list jumps to the new last row.
     * With row 5 visible and 12 rows after the rebuild, the scroll-down button appears. Equal or
     * fewer rows leave the button as it was.
     */
    private fun setChatData(messages: List<Message>) {
        val itemCount = chatList.size
        isScrollEnd = layoutManager?.findLastVisibleItemPosition() == itemCount-1
        chatList.clear()

        // Each group adds its date entry first and then its messages, which gives the mixed item
        // types the adapter renders.
        for(message in messages){
            chatList.add(message.date)
            chatList.addAll(message.messages)
        }
        chatAdapter?.notifyDataSetChanged()
        configuareInfo()
        if(isScrollEnd){
            view?.rvCustomerChat?.scrollToPosition(chatList.size-1)
            view?.scrollToDown?.visibility = View.GONE
        }else if(itemCount<chatList.size){
            view?.scrollToDown?.visibility = View.VISIBLE
        }

    }

    /**
     * The info panel appears only for an empty chat in one specific status. Any row at all hides
     * it.
     */
    private fun configuareInfo(){
        if(chatList.size>0){
            view?.infoContainer?.visibility = View.GONE
        }else{
            if(statusId ==  "L2szd8IdI11SlashRep11E=" ){
                view?.infoContainer?.visibility = View.VISIBLE
            }else{
                view?.infoContainer?.visibility = View.GONE
            }

        }
    }

    /**
     * Fills everything that depends on the profile response: names, insurance banner, photo,
     * category and county names, blocked dimming, note, demand photos, stored status ids, bottom
     * bar and call button. It does nothing while the response is null.
     */
    private fun configuareToolbar(){

        customerDetailsMessageResponse?.let {cdm->
            chatAdapter?.name = cdm.serviceman.firstName + " " + cdm.serviceman.lastName

            confInsurance(cdm)

            // Loads the serviceman photo into the round header image.
            ProfileImageHelper().servicemanCircularImage(cdm.serviceman.photoId,view?.ivProfile)

            view?.servicemanName?.text  = StringTools.capitalizeFirstCharacters(cdm.serviceman.firstName) + " " + StringTools.capitalizeFirstCharacters(cdm.serviceman.lastName)


            // Category and county names are looked up by id. Their text views update whenever the
            // callbacks arrive, after the rest of this method has run.
            ServiceHelper.getServiceNameWithId(context,cdm.demandCard.mainCategoryId,cdm.demandCard.subCategoryId,object : IDataListener<HashCategory> {
                override fun onDataLoaded(data: HashCategory) {
                    view?.tvCategory?.text = StringTools.capitalizeFirstCharacters(data.mainServiceName)
                    view?.tvSubCategory?.text = StringTools.capitalizeFirstCharacters(data.serviceName)
                    view?.categoryText?.text = StringTools.capitalizeFirstCharacters(data.serviceName)

                }
            })

            ServiceHelper.getLocationWithId(context,cdm.demandCard.cityId,cdm.demandCard.countyId,object : IDataListener<UserLocation> {
                override fun onDataLoaded(data: UserLocation) {
                    view?.tvLocation?.text = StringTools.capitalizeFirstCharacters(data.countyName)
                }
            })


            // A blocked serviceman's card is drawn at half opacity.
            if(cdm.serviceman.isBlocked){
                view?.servicemanContainer?.alpha = 0.5f
            }else{
                view?.servicemanContainer?.alpha = 1.0f
            }


            view?.tvNote?.text = cdm.demandCard.note

            convertPhotoData(cdm.demandCard.photos)

            demandCardStatusId = cdm.demandCard.statusId
            demandCardServicemanStatusId = cdm.serviceman.demandCardServicemanStatusId
            // statusId follows the serviceman's status on the demand card, which
            // configureBottomBar and configuareInfo read.
            statusId = demandCardServicemanStatusId
            configureBottomBar()
            // With no number the call action is hidden. Otherwise its click goes to
            // ToolbarCallClickListener, replacing any listener set in initListeners.
            if (cdm.serviceman.phoneNumber.isNullOrBlank()){
                view?.actionCall?.visibility = View.GONE
            }else{
                view?.actionCall?.visibility = View.VISIBLE
                view?.actionCall?.setOnClickListener(ToolbarCallClickListener(cdm, this@CustomerChatFragment))
            }
        }

    }

    /**
     * The insurance banner appears only for one demand card status. insuranceStatus 0 offers the
     * insurance form, 1 shows that the request was passed on, and any other value hides the
     * banner.
     */
    private fun confInsurance(cdms: CustomerDetailsMessageResponse) {
        if (cdms.demandCard.statusId == "lnH1Ud6xztg=") {
            when(cdms.demandCard.insuranceStatus){
                0 -> {
                    view?.insuranceTextView?.text = "UNICO ile Ücretsiz Sigortala"
                    view?.insuranceFrameLayout?.visibility = View.VISIBLE
                    view?.insuranceFrameLayout?.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(p0: View?) {
                            LogFirebaseEvent("Cs_Talep_Ozeti_Sigortala")
                            // Opens the insurance form for this demand card's subcategory and id.
                            activity?.let { NavigationHelper.startCustomerInsuranceFormActivity(it, cdms.demandCard.subCategoryId,cdms.demandCard.id) }

                           }
                    })
                }
                1 -> {
                    view?.insuranceTextView?.text = "Sigorta talebiniz UNICO'ya iletilmiştir"
                    view?.insuranceFrameLayout?.visibility = View.VISIBLE
                }
                else -> {
                    view?.insuranceFrameLayout?.visibility = View.GONE
                }
            }
        } else {
            view?.insuranceFrameLayout?.visibility = View.GONE
        }

    }


    /**
     * Picks between the message box and the sendRedemand button by statusId. The first status
     * shows the send-request button, the second hides both, and the last two show the message box
     * and may show the product tooltip. Unlisted statuses leave both views unchanged. Once the
     * response is loaded, allowMessageType 0 overrides all of this with the reopen button.
     */
    private fun configureBottomBar() {

        if(statusId== "QHwQ+ob1yeE="){
            view?.llMessageBox?.visibility = View.GONE
            view?.sendRedemand?.visibility = View.VISIBLE
            view?.tvSendRedemand?.text = "USTAYA TALEP GÖNDER"
        }
        else if(statusId == "L2szd8IdI11SlashRep11E=" ){
            view?.llMessageBox?.visibility = View.GONE
            view?.sendRedemand?.visibility = View.GONE
        }
        else if(statusId == "lnH1Ud6xztg=" ){
            if(AppcentApplication.clientPreferences.showCaseCount<3){
                showCaseDialog("Bu ustaya ürün önermek ister misiniz?", "Ürün Paylaş’a basarak Koçtaş’tan seçtiğiniz ürünü Obsalin’de paylaşabilirsiniz.", "", "",1)
            }
            view?.llMessageBox?.visibility = View.VISIBLE
            view?.sendRedemand?.visibility = View.GONE
        }
        else if(statusId == "U2tto5SMPfg="){
            if(AppcentApplication.clientPreferences.showCaseCount<3){
                showCaseDialog("Bu ustaya ürün önermek ister misiniz?", "Ürün Paylaş’a basarak Koçtaş’tan seçtiğiniz ürünü Obsalin’de paylaşabilirsiniz.", "", "",1)
            }

            view?.llMessageBox?.visibility = View.VISIBLE
            view?.sendRedemand?.visibility = View.GONE
        }

        customerDetailsMessageResponse?.let {
            if(allowMessageType==0){
                view?.llMessageBox?.visibility = View.GONE
                view?.sendRedemand?.visibility = View.VISIBLE
                view?.tvSendRedemand?.text = "Ustalarla Görüşmeyi Aç"
            }
        }

    }

    /**
     * Replaces the grid contents with one IMAGE model per demand card photo, keyed by photo id,
     * and then builds a new adapter.
     */
    private fun convertPhotoData(photos: List<Photo>) {
        imageGridViewerList.clear()

        photos.forEach {
            imageGridViewerList.add(ImageGridViewerModel(ImageGridViewerModel.ImageType.IMAGE,it.photoId,-1))
        }

        injectPhotoAdapter()
    }

    /**
     * Builds a fresh adapter on each call. Tapping an image opens the viewer over every grid path,
     * starting at the tapped position. The add and action callbacks do nothing.
     */
    private fun injectPhotoAdapter() {
        parent?.let { activity->
            var imageGridAdapter = ImageGridViewerAdapter(activity,imageGridViewerList,true)
            imageGridAdapter.isEditMode(true)
            view?.rvImageViewer?.adapter = imageGridAdapter
            imageGridAdapter.setImageViewerListener(object : ImageGridViewerAdapter.ImageGridViewerListener{
                override fun onImage(position: Int) {
                    val images = imageGridViewerList.map { element -> element.path }.toTypedArray()
                    ImageViewerDialog.newInstance(images, position).show(childFragmentManager, "ImageViewer")
                }

                override fun onAddImage() {

                }

                override fun onAction(position: Int) {

                }

            })

        }

    }


    override fun getViewId(): Int {
        return R.layout.fragment_customer_chat
    }
    /**
     * All click targets go to onClick below, and the text watcher toggles the send button.
     */
    override fun initListeners() {
        view?.actionBack?.setOnClickListener(this)
        view?.actionMore?.setOnClickListener(this)
        view?.actionCall?.setOnClickListener(this)
        view?.etMessage?.addTextChangedListener(this)
        view?.ivSendAttachment?.setOnClickListener(this)
        view?.ivSendMessage?.setOnClickListener(this)
        view?.sendRedemand?.setOnClickListener(this)
        view?.scrollToDown?.setOnClickListener(this)
        view?.servicemanContainer?.setOnClickListener(this)
    }

    /**
     * sendRedemand has two meanings. With allowMessageType 0 it reopens the conversation through
     * callCancelDealServiceman; otherwise it opens the serviceman profile. servicemanContainer
     * opens the same profile. Both paths set the demand type to FAV on the shared
     * DemandDetailModel before navigating.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.scrollToDown->{
                view?.rvCustomerChat?.scrollToPosition(chatList.size-1)
            }
            R.id.sendRedemand->{
                if (allowMessageType==0){
                    callCancelDealServiceman(v)
                }else{
                    servicemanId?.let {
                        DemandDetailModel.newInstance.demandType = DemandType.FAV
                        NavigationHelper.startCustomerServicemanProfileFragment(fragmentManager!!, it, 2, "-1", null, null,false,null)

                    }
                }
            }
            R.id.actionBack->{
                fragmentManager?.popBackStack()
            }
            R.id.servicemanContainer->{
                servicemanId?.let{
                    DemandDetailModel.newInstance.demandType = DemandType.FAV
                    NavigationHelper.startCustomerServicemanProfileFragment(fragmentManager!!, it, 2, "-1", null, null,false,null)

                }
            }
            R.id.actionMore->{
                morePopup(v)

            }
            R.id.ivSendAttachment->{
                showFilterDialog()

            }
            R.id.ivSendMessage->{
                sendMessageText()
            }
        }
    }




    /**
     * For one demand card status the follow item is shown. When the serviceman status also matches
     * and the response is loaded, allowMessageType picks the items: 0 offers reopening, 1 offers
     * the deal and completion, and 2 offers cancel-deal and completion. Other demand card statuses
     * show the passive item instead. Delete is always shown, while block, unblock and favourite
     * depend on the loaded serviceman.
     */
    private fun morePopup(view: View?) {
        val popup = PopupMenu(activity, view)
        //inflating menu from xml resource
        popup.menuInflater.inflate(R.menu.customer_chat_menu, popup.menu)

        if (demandCardStatusId == "lnH1Ud6xztg="){

            val followItem= popup.menu.findItem(R.id.actionFollowDemand)
            followItem.isVisible=true


            if (demandCardServicemanStatusId == "U2tto5SMPfg=" && customerDetailsMessageResponse != null){
                when (allowMessageType) {

                    0 -> {
                        val contactServiceman = popup.menu.findItem(R.id.actionCancelDealServiceman)
                        contactServiceman.isVisible = true

                        // Same menu item as contactServiceman, retitled for the reopen case.
                        val contactServiceman1 = popup.menu.findItem(R.id.actionCancelDealServiceman)
                        contactServiceman1.title = "Ustalarla Görüşmeyi Aç"
                        val completeTheJob = popup.menu.findItem(R.id.actionComplateDemand)
                        completeTheJob.isVisible = false

                        val dealServiceman = popup.menu.findItem(R.id.actionDealServiceman)
                        dealServiceman.isVisible = false

                    }
                    1 -> {
                        val dealServiceman = popup.menu.findItem(R.id.actionDealServiceman)
                        dealServiceman.isVisible = true

                        val contactServiceman = popup.menu.findItem(R.id.actionCancelDealServiceman)
                        contactServiceman.isVisible = false

                        val completeTheJob = popup.menu.findItem(R.id.actionComplateDemand)
                        completeTheJob.isVisible = true
                    }
                    2 -> {
                        val contactServiceman = popup.menu.findItem(R.id.actionCancelDealServiceman)
                        contactServiceman.isVisible = true

                        val completeTheJob = popup.menu.findItem(R.id.actionComplateDemand)
                        completeTheJob.isVisible = true

                        val dealServiceman = popup.menu.findItem(R.id.actionDealServiceman)
                        dealServiceman.isVisible = false
                    }
                }
            }

        }else{
            val passiveItem= popup.menu.findItem(R.id.actionGoPassiveDemand)
            passiveItem.isVisible=true
        }

        val deleteAction = popup.menu.findItem(R.id.actionDeleteMessage)
        deleteAction.isVisible=true

        customerDetailsMessageResponse?.let {
            if(it.serviceman.isBlocked){
                val blockServiceman = popup.menu.findItem(R.id.actionCancelBlockServiceman)
                blockServiceman.isVisible=true

            }else{
                val blockServiceman = popup.menu.findItem(R.id.actionBlockServiceman)
                blockServiceman.isVisible=true

            }


            if (!it.serviceman.isFavourite){
                val favItem= popup.menu.findItem(R.id.actionAddFav)
                favItem.isVisible=true
            }
        }

        // view!! asserts that an anchor was passed in. ChatMoreMenuListener receives the fragment
        // and that view.
        popup.setOnMenuItemClickListener (ChatMoreMenuListener(this@CustomerChatFragment,view!!))

        popup.show()
    }

    /**
     * Records an agreement with this serviceman and needs a messageId. On success allowMessageType
     * becomes 2, so the more menu offers cancel-deal and completion until a fetch overwrites it.
     * Failures show the server message only when it is not blank.
     */
    internal fun callDealServiceman(view:View?){
        messageId?.let { mId ->
            messageController?.dealWithServiceman(mId,true, object : IDataListener<BaseResponse> {
                override fun onDataLoaded(data: BaseResponse) {
                    when (data.messageType) {
                        1 -> {
                            LogFirebaseEvent("cs_deal_with_this_handyman")
                            messageController?.showSuccessToast(data.message)
                            allowMessageType=2
                        }
                        else -> {
                            if (!data.message.isNullOrBlank()) {
                                messageController?.showWarningToast(data.message)
                            }
                        }
                    }


                }
            })
        }


    }

    /**
     * Ends the agreement. On success it shows the message box, hides sendRedemand and sets
     * allowMessageType to 1, again only until the next fetch replaces it.
     */
    internal fun callCancelDealServiceman(view: View?) {
        messageId?.let { mId ->
            messageController?.dealWithServiceman(mId,false, object : IDataListener<BaseResponse> {
                override fun onDataLoaded(data: BaseResponse) {
                    when (data.messageType) {
                        1 -> {
                            LogFirebaseEvent("cs_stop_deal_with_this_handyman")
                            messageController?.showSuccessToast(data.message)
                            this@CustomerChatFragment.view?.llMessageBox?.visibility = View.VISIBLE
                            this@CustomerChatFragment.view?.sendRedemand?.visibility = View.GONE
                            allowMessageType=1

                        }
                        else -> {
                            if (!data.message.isNullOrBlank()) {
                                messageController?.showWarningToast(data.message)
                            }
                        }
                    }


                }
            })
        }
    }


    /**
     * Blank input shows a warning instead. The send button is hidden only when a messageId exists,
     * matching sendMessage, which sends nothing without one. Text containing the retailer's domain
     * is sent as URL, and anything else as TEXT.
     */
    private fun sendMessageText() {

       if(view!!.etMessage.text.toString().isNotBlank()){
           if(messageId != null) view?.ivSendMessage?.let { AnimationFactory.hide(it) }
           if(view!!.etMessage.text.toString().contains("koctas.com.tr")){
               sendMessage(MessageType.URL,view!!.etMessage.text.toString())
           }else{
               sendMessage(MessageType.TEXT,view!!.etMessage.text.toString())
           }
       }else{
           messageController?.showWarningToast("Mesaj gönderebilmek için lütfen mesaj kutusunu boş bırakmayın.")
       }

    }

    /**
     * Nothing is sent while messageId is null. A successful TEXT or URL send (both typed in the
     * box) clears the input and refetches at once. Photo and location messages appear on the next
     * poll.
     */
    private fun sendMessage(mType : MessageType,str :String) {
        messageId?.let { mId ->
            messageController?.sendMessage(mId,mType.value,str,object : IDataListener<Any> {
                override fun onDataLoaded(data: Any) {
                    // The result arrives as Any and is cast to Boolean. A failed TEXT or URL send
                    // brings the send button back so the user can retry.
                    if(data as Boolean){
                        if(mType==MessageType.TEXT || mType==MessageType.URL){
                            view?.etMessage?.setText("")
                            fetchMessageDetail()
                        }
                    }else if(mType==MessageType.TEXT || mType==MessageType.URL){
                        view?.ivSendMessage?.let { AnimationFactory.show(it) }
                    }
                }
            })
        }
    }

    /**
     * Whenever the rating dialog is dismissed, the profile is refetched so the status views
     * update.
     */
    internal fun showRateServicemanDialog() {
        val drcrd = DemandCardRateAndCommentDialog(parent!!,true)
        drcrd.setOnDemandCardRateAndCommentListener(RateServicemanListener(this@CustomerChatFragment,drcrd))
        drcrd.show()
        drcrd.setOnDismissListener {
            fetchProfileDetail()
        }
    }

    /**
     * Rate-us prompt. RateUsClickListener opens the store page and RateUsDismissListener only
     * closes the dialog.
     */
    internal fun showRateUsDialog() {

        context?.let {context ->
            val infoDialog = InfoDialog.Builder(context)
            var title = context.resources.getString(R.string.rate_us_popup_title)
            infoDialog.setTitle(title)
            val message = context.resources.getString(R.string.rate_us_popup_desc)
            infoDialog.setMessage(message)
            infoDialog.setImage(R.mipmap.ic_launcher)
            infoDialog.setTitleGravity(Gravity.CENTER)
            val positiveText = context.resources.getString(R.string.rate_us)
            infoDialog.setPositiveButtonText(positiveText, RateUsClickListener((infoDialog),this@CustomerChatFragment))
            val negativeText = context.resources.getString(R.string.later)
            infoDialog.setNegativeButtonText(negativeText, RateUsDismissListener((infoDialog)))
            infoDialog.show()
        }
    }

    /**
     * Asks for confirmation before calling. Only the positive button dials.
     */
    internal fun showCallDialog(phoneNumber: String) {
        val dialogClickListener = object :  DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        //Call Request
                        callServiceman(phoneNumber)
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog?.dismiss()
                    }
                }
            }
        }
        val builder = AlertDialog.Builder(parent)
        // The number must have at least three characters, or substring throws. For example,
        // "5321234567" is shown as "+90(532) 1234567". Only the leading three digits are replaced.
        val areaCode = phoneNumber.substring(0,3)
        builder.setMessage("${phoneNumber.replaceFirst(areaCode,"+" + "90(" + areaCode + ") ", false)} numarasını ara").setPositiveButton("Ara", dialogClickListener)
                .setNegativeButton("İptal", dialogClickListener).show()
    }

    /**
     * Dials with an ACTION_CALL intent and a leading 0, so 5321234567 becomes tel:05321234567. If
     * starting the call throws on API 23 or later without CALL_PHONE granted, the permission is
     * requested and the call is not retried here; otherwise a warning toast is shown.
     */
    private fun callServiceman(phoneNumber: String) {
        val theIntent = Intent("android.intent.action.CALL")
        theIntent.data = Uri.parse("tel:0"+phoneNumber)
        try {
            parent!!.startActivity(theIntent)
        }catch (e : Exception){
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if( ActivityCompat.checkSelfPermission(parent!!, Manifest.permission.CALL_PHONE ) != PackageManager.PERMISSION_GRANTED)
                {	 ActivityCompat.requestPermissions(context as BaseActivity,
                        arrayOf(Manifest.permission.CALL_PHONE),
                        CALL_PHONE_PERMISSION)
                    return }
            }
            messageController?.showWarningToast("Arama yapılırken bir sorun ile karşılaşıldı.")
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Toggles the send button as the box moves between empty and non-empty. One character with
        // nothing replacing it is about to become empty; empty text with characters arriving
        // becomes non-empty.
        if(s?.length == 1 && after==0) {
            //Basılan tuş silgi ise
            view?.ivSendMessage?.let { AnimationFactory.hide(it) }

        }
        else if(s != null && s.length == 0 && (after==1 || after>s.length)) {
            //Basılan tuş silgi değilse
            view?.ivSendMessage?.let { AnimationFactory.show(it) }

        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {

    }

    /**
     * Type values passed to the controller as sendMessage's type argument.
     */
    enum class MessageType(val value: String) {
        TEXT("lnH1Ud6xztg="),
        PHOTO("L2szd8IdI11SlashRep11E="),
        LOCATION("U2tto5SMPfg="),
        URL("YMNGkFIPzVY=")
    }

    companion object {
        /**
         * Builds the fragment and stores only the ids that are not null in its arguments.
         */
        @JvmStatic
        fun newInstance(messageID : String?, demandCardId : String?,  servicemanId : String?) =
                CustomerChatFragment().apply {
                    arguments = Bundle().apply {
                        if (messageID != null) {
                            putString("ARG_MESSAGE_ID", messageID)
                        }
                        if (demandCardId != null) {
                            putString("ARG_DEMANDCARD_ID", demandCardId)
                        }
                        if (servicemanId != null) {
                            putString("ARG_SERVICEMAN_ID", servicemanId)
                        }
                    }
                }
    }
}
