/*
 * Shows one demand card fetched from the server to a serviceman, either as a billboard listing or
 * as one of their own demands, and lets them open a chat or reject it. onCreateFinished reads the
 * bundle that newInstance writes, works out isActive from the stored demand card id, sets up the
 * bottom bar, and then fetchDemandDetail enqueues the request. Its success callback stores the
 * response and customerId, then calls configureUI, which fills the text views, resolves category
 * and location names through ServiceHelper listeners and passes the photos to loadImages. onClick
 * reads isBillboard, isActive and demandCardId again to choose how the chat is opened and to start
 * the reject flow, which goes through demandCancel.
 */
package com.obsalin.fragment.serviceman.billboard.BillboardDetailContainer.BillboardDetailFragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.adapter.ImageCarouselAdapter
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.dialog.DemandCardStatusDialog.CustomerDemandCardCancelDialog
import com.obsalin.dialog.DemandCardStatusDialog.DemandCardCancelModel
import com.obsalin.dialog.ImageDialog.ImageViewerDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.serviceman.demand.ServicemanChatFragment.ServicemanChatFragment
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.BaseResponse
import com.obsalin.model.UserLocation
import com.obsalin.model.customer.demand.message.Photo
import com.obsalin.model.hash.HashCategory
import com.obsalin.model.servicemanModel.billboard.demandDetail.ServicemanDemandDetailRequest
import com.obsalin.model.servicemanModel.billboard.demandDetail.ServicemanDemandDetailResponse
import com.obsalin.model.servicemanModel.message.ServicemanRejectDemandRequest
import com.obsalin.utils.CirclePageIndicator
import com.obsalin.utils.IDataListener
import com.obsalin.utils.ImageHelper.ImageHelper
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools
import com.obsalin.view.SquareViewPager

class BillboardDetailFragment : BaseFragment() {


    /**
     * Created in loadImages only when the demand has photos and a context exists, so it stays null
     * otherwise and the click hookup there does nothing.
     */
    private var imageCarouselAdapter: ImageCarouselAdapter? = null
    var isConfiguareView: Boolean = false

    private var servicemanDemandDetailResponse: ServicemanDemandDetailResponse? = null
    /**
     * Defaults to true when the bundle lacks "BILLBOARD". It selects both the bottom bar layout
     * and which fragment manager the chat screen is added to.
     */
    private var isBillboard = true
    /**
     * "-1" is kept when arguments are missing, and that value is still sent as is to
     * fetchServicemanDemandDetail.
     */
    private var demandCardId: String = "-1"
    private var customerId: String = "-1"
    /**
     * False only when the preferences hold a non-empty demandCardIdNew equal to this card's id.
     * False hides the cancel action for non-billboard cards and suppresses the contact analytics
     * events.
     */
    private var isActive: Boolean = true
    var isRead: Boolean = true
    var billboardId =""
    var readCategoryId =""

    /**
     * BaseFragment inflates this layout, and every requireView() lookup below expects ids from it.
     */
    override fun getViewId(): Int
        = R.layout.fragment_billboard_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isConfiguareView = false

    }


    override fun onCreateFinished() {

        (activity as? ServicemanMainPageActivity)?.setBottomNavigationBar(false)
                ?: throw NullPointerException()

        // Keys must match those written in newInstance. For non-billboard cards, isRead,
        // billboardId and readCategoryId are never put, so the defaults here apply.
        val bundle = arguments
        if (bundle != null) {
            demandCardId = bundle.getString("DEMANDID", "-1")
            isBillboard = bundle.getBoolean("BILLBOARD", true)
            isRead = bundle.getBoolean("isRead", true)
            billboardId = bundle.getString("billboardId", "")
            readCategoryId = bundle.getString("readCategoryId", "")
        }

        // compare against the demand card id kept in the client preferences
        AppcentApplication.getClientPreferences().demandCardIdNew?.takeIf { !it.isEmpty() }?.let {
            // Example: a stored "42" with demandCardId "42" gives isActive false, and a stored "7"
            // gives true. A null or empty stored value leaves the default true.
            isActive = (AppcentApplication.getClientPreferences().demandCardIdNew != demandCardId)
        }

        // Runs before the fetch, so the bar already reflects isBillboard and isActive while the
        // spinner shows.
        configuareBottomBar()
        fetchDemandDetail()

    }


    /**
     * In billboard mode only actionDone is shown, with the offer label, while back and cancel are
     * hidden. Otherwise back is shown, actionDone gets the contact-only label and cancel
     * visibility follows isActive.
     */
    private fun configuareBottomBar() {

        if (isBillboard) {
            requireView().findViewById<TextView>(R.id.actionDone)?.let {
                it.text = "İletişime Geç / Teklif Ver"
                it.visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.actionCancel)?.let {
                it.visibility = View.GONE
            }
            requireView().findViewById<ImageView>(R.id.ivBack)?.let {
                it.visibility = View.GONE
            }
        } else {
            if (isActive) {
                requireView().findViewById<TextView>(R.id.actionCancel)?.let {
                    it.visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<TextView>(R.id.actionCancel)?.let {
                    it.visibility = View.GONE
                }
            }
            requireView().findViewById<ImageView>(R.id.ivBack)?.let {
                it.visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.actionDone)?.let {
                it.text = "İletişime Geç"
                it.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Switches between the spinner and the content so they are not shown together. It is called
     * with true before the request and with false on success.
     */
    fun isLoading(isLoading: Boolean) {
        if (isLoading) {
            requireView().findViewById<ProgressBar>(R.id.pbLoading)?.visibility =
                    View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.container)?.visibility =
                    View.GONE
        } else {
            requireView().findViewById<ProgressBar>(R.id.pbLoading)?.visibility =
                    View.GONE
            requireView().findViewById<NestedScrollView>(R.id.container)?.visibility =
                    View.VISIBLE
        }
    }

    private fun fetchDemandDetail() {
        isLoading(true)
        RestControllerFactory.getServicemanFactory().fetchServicemanDemandDetail(ServicemanDemandDetailRequest( AppcentApplication.getClientPreferences().accessToken,
                demandCardId))
                .enqueue(object : AppcentCallBack<ServicemanDemandDetailResponse>() {
                    override fun onSuccess(response: ServicemanDemandDetailResponse) {
                        // The response can arrive after the view is destroyed, and returning here
                        // keeps requireView() in isLoading and configureUI from throwing.
                        if (view == null) return
                        isLoading(false)
                        servicemanDemandDetailResponse = response
                        // customer is read without a null check, so a response without one throws
                        // here, before configureUI runs.
                        customerId =  response.customer.id
                        configureUI()
                    }

                    // AppcentCallBack calls this to retry, which restarts the whole request with
                    // the same demandCardId and the access token read again from preferences.
                    override fun onRefreshCall() {
                        fetchDemandDetail()
                    }

                })
    }

    private fun configureUI() {


        // Assigned inside the category listener. loadImages receives whatever value this holds
        // when the photos step at the end of configureUI runs.
        var placeHolder = ""

        // A missing main or sub category id throws NullPointerException before any view is filled.
        ServiceHelper.getServiceNameWithId(context, this.servicemanDemandDetailResponse?.demandCard?.mainCategoryId
                ?: throw  NullPointerException(),
                this.servicemanDemandDetailResponse?.demandCard?.subCategoryId
                        ?: throw  NullPointerException(), object : IDataListener<HashCategory> {
            override fun onDataLoaded(data: HashCategory) {
                requireView().findViewById<TextView>(R.id.tvCategory)?.let {
                    it.text = data.mainServiceName
                }

                requireView().findViewById<TextView>(R.id.tvSubCategory)?.let {
                    it.text = data.serviceName
                }

                placeHolder = data.placeholder
            }

        })

        // The location is shown as city and county joined by a comma with no space, each with its
        // first characters capitalised.
        ServiceHelper.getLocationWithId(context, this.servicemanDemandDetailResponse?.demandCard?.cityId
                ?: throw  NullPointerException(),
                this.servicemanDemandDetailResponse?.demandCard?.countyId
                        ?: throw  NullPointerException(), object : IDataListener<UserLocation> {
            override fun onDataLoaded(data: UserLocation) {
                requireView().findViewById<TextView>(R.id.tvLocation)?.let {
                    it.text =
                            (StringTools.capitalizeFirstCharacters(data.cityName) + "," + StringTools.capitalizeFirstCharacters(data.countyName))
                }
            }

        })


        // The registration date is shown exactly as the server returns it, with no formatting.
        requireView().findViewById<TextView>(R.id.tvDate)?.let {
            it.text =
                    this.servicemanDemandDetailResponse?.demandCard?.regDate
        }

        requireView().findViewById<TextView>(R.id.tvNote)?.let {
            it.text = this.servicemanDemandDetailResponse?.demandCard?.note
        }

        requireView().findViewById<TextView>(R.id.tvFullName)?.let {
            it.text = (StringTools.capitalizeFirstCharacters(this.servicemanDemandDetailResponse?.customer?.firstName) + " " + StringTools.capitalizeFirstCharacters(this.servicemanDemandDetailResponse?.customer?.lastName));
        }

        // Loads the customer's photo, by photo id, into ivPlaceholder as a circular image.
        ProfileImageHelper().customerCircularImage(this.servicemanDemandDetailResponse?.customer?.photoId, requireView().findViewById(R.id.ivPlaceholder))

        // A null photo list skips loadImages entirely, so neither the carousel nor the empty-state
        // image is set up.
        this.servicemanDemandDetailResponse?.demandCard?.photos?.let {
            loadImages(it, placeHolder)
        }

    }


    /**
     * For a non-empty list, hides the fallback image, binds a carousel of photo ids to vpPhotos,
     * links the page indicator and opens a viewer on tap. For an empty list, shows emptyImageView
     * loaded with the category placeholder image.
     */
    private fun loadImages(photoId: List<Photo>, placeHolderImage: String?) {


        if (!photoId.isEmpty()) {

            requireView().findViewById<ImageView>(R.id.emptyImageView)?.let {
                it.visibility = View.GONE
            }
            // Without a context the adapter keeps its earlier value, which is null on a first
            // load, so the pager gets no adapter.
            context?.let { mContext ->
                imageCarouselAdapter = ImageCarouselAdapter(mContext, photoId.map { it.photoId }.toMutableList(), true)
            }

            requireView().findViewById<SquareViewPager>(R.id.vpPhotos)?.let {
                it.adapter = imageCarouselAdapter
            }

            requireView().findViewById<SquareViewPager>(R.id.vpPhotos)?.let {

                requireView().findViewById<CirclePageIndicator>(R.id.cpiDemandsPhotos)?.setViewPager(it)
            }


            // The value the adapter passes on click goes to ImageViewerDialog together with every
            // photo id, in the same order as the carousel.
            imageCarouselAdapter?.onClick {
                if (fragmentManager != null) {
                    ImageViewerDialog.newInstance(photoId.map { it.photoId }.toTypedArray(), it).show(fragmentManager as FragmentManager, "IMAGEVIEWER")
                }
            }
        } else {
            requireView().findViewById<ImageView>(R.id.emptyImageView)?.let {
                it.visibility = View.VISIBLE
            }

            // The placeholder string comes from configureUI and is loaded into the same
            // emptyImageView made visible just above.
            ImageHelper().loadCategoryImage(placeHolderImage, requireView().findViewById(R.id.emptyImageView))

        }

    }


    /**
     * Both actions route to this fragment's onClick. Hidden buttons keep their listeners, so
     * visibility alone controls whether they can be pressed.
     */
    override fun initListeners() {


        requireView().findViewById<TextView>(R.id.actionDone)?.let {
            it.setOnClickListener(this)
        }

        requireView().findViewById<TextView>(R.id.actionCancel)?.let {
            it.setOnClickListener(this)
        }


    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.actionDone -> {


                // Billboard cards add the chat through the parent fragment's manager and own
                // demands through this fragment's manager. The last two newInstance flags are
                // swapped between the two cases.
                if (isBillboard) {
                    if(isActive) {
                        // The contact event is logged only while isActive is true.
                        LogFirebaseEvent("hm_contact_billboard")
                    }
                    parentFragment?.fragmentManager?.let {
                        NavigationHelper.addFragmentWithBackStack(it, ServicemanChatFragment.newInstance(null, demandCardId, false, true))
                    }
                } else {
                    if(isActive) {
                        LogFirebaseEvent("hm_contact")
                    }
                    fragmentManager?.let {
                        NavigationHelper.addFragmentWithBackStack(it, ServicemanChatFragment.newInstance(null, demandCardId, true, false))
                    }

                }

            }

            R.id.actionCancel -> {

                if(isBillboard) {
                    // Unlike the contact events, reject events are logged whether or not isActive
                    // is true.
                    LogFirebaseEvent("hm_reject_billboard")
                }else{
                    LogFirebaseEvent("hm_reject")
                }

                // A null context throws NullPointerException instead of showing the dialog.
                val cancelDemandCardDialog = context?.let { CustomerDemandCardCancelDialog(it,false) }
                        ?: throw NullPointerException()

                cancelDemandCardDialog.setOnDemandCancelListener(object : CustomerDemandCardCancelDialog.OnDemandCancelListener {
                    override fun cancel(model: DemandCardCancelModel) {
                        demandCancel(demandCardId, model.actionReasonChoiceIds, model.otherReasonComment , object : IDataListener<Boolean> {
                            override fun onDataLoaded(data: Boolean) {
                                // On false the dialog stays open. Because it is not cancelable,
                                // the user must act inside it.
                                if (data) {
                                    cancelDemandCardDialog.dismiss()
                                    fragmentManager?.let {
                                        it.popBackStack()
                                    }
                                }
                            }
                        })
                    }
                })

                cancelDemandCardDialog.setCancelable(false)
                cancelDemandCardDialog.show()



            }
        }
    }




    /**
     * Sends the reject request with the chosen reason ids and comment. The listener gets true only
     * when messageType is 1, and any other value gives false. onRefreshCall repeats the call with
     * the same arguments.
     */
    private fun demandCancel( demandId: String, actionReasonChoiceIds: List<String>,
        otherReasonComment: String, dataListener: IDataListener<Boolean>) {
        RestControllerFactory.getServicemanFactory().rejectDemand(ServicemanRejectDemandRequest( AppcentApplication.getClientPreferences().accessToken,
                demandId,actionReasonChoiceIds,otherReasonComment)).enqueue(object : AppcentCallBack<BaseResponse>() {
            override fun onSuccess(response: BaseResponse) {
                dataListener.onDataLoaded(response.messageType == 1)
            }

            override fun onRefreshCall() {
                demandCancel(demandId, actionReasonChoiceIds, otherReasonComment, dataListener)

            }

        })
    }


    companion object {

        @JvmStatic
        fun newInstance(demandId: String, isBillboard: Boolean = true, readCategoryId:String? ,billboardId:String? , isRead:Boolean?): BillboardDetailFragment {

            val fragment = BillboardDetailFragment()
            val bundle = Bundle()
            bundle.putString("DEMANDID", demandId)
            bundle.putBoolean("BILLBOARD", isBillboard)
            if(isBillboard){
                // For billboard cards, isRead must be non-null or this throws, while billboardId
                // and readCategoryId are stored even when null. For non-billboard cards the last
                // three arguments are ignored.
                bundle.putBoolean("isRead", isRead ?: throw NullPointerException())
                bundle.putString("billboardId",billboardId)
                bundle.putString("readCategoryId",readCategoryId)
            }

            fragment.arguments = bundle
            return fragment
        }
    }

}
