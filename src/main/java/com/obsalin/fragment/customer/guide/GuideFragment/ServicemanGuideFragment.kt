/*
 * Shows a paged, searchable list of servicemen for one service category at a time, near a chosen
 * county and in a user-picked sort order. onCreateFinished restores the tab position, location and
 * sort choice from clientPreferences, then sets up a horizontal category tab list and a vertical
 * serviceman list. servicemanList caches one ServiceGroups per category id, holding the loaded
 * servicemen, the next page index and a moreLoad flag. injectServicemanAdapter shows the cached
 * group for mainCategoryId, or calls getServiceman to fetch it. Changing the sort or the location
 * clears that cache and refetches, while switching tabs reuses it, and isDataLoading is shared by
 * the scroll listener, search box and fetch callback to hold back page requests.
 */
package com.obsalin.fragment.customer.guide.GuideFragment

import android.app.AlertDialog
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.adapter.ServicemanGuideAdapter
import com.obsalin.adapter.customer.ServiceTabAdapterNew
import com.obsalin.dialog.ChangeLocationDialog.ChangeLocationDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandType
import com.obsalin.helper.NavigationHelper
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.ServiceGroup
import com.obsalin.model.ServiceGroups
import com.obsalin.model.ServicemanSearchResultItem
import com.obsalin.model.UserLocation
import com.obsalin.utils.IDataListener
import com.obsalin.utils.PaginationScrollListener
import com.obsalin.utils.StringTools

/**
 * Handles its own clicks on the filter icon and the county bar, which initListeners registers.
 */
class ServicemanGuideFragment : BaseFragment(), View.OnClickListener {

    /**
     * Labels for the sort dialog. The chosen index i is sent to the server as i + 1, so these six
     * entries map to the values 1 to 6.
     */
    private val sortParams = arrayOf(
        "İsme Göre", "Puana Göre",
        "Tamamlanan İşe Göre", "Sertifikaya Göre",
        "Son Görülmeye Göre", "Favori Ustalarım"
    )

    /**
     * Zero-based index into sortParams. The default 4 picks the fifth label and is sent as "5",
     * unless a saved preference replaces it in onCreateFinished.
     */
    private var selectedSortingMethod = 4
    private var selectedTabPosition = 0
    /**
     * Stays null until a location comes from preferences or from the location dialog, and
     * getServiceman does nothing while it is null.
     */
    private var currentLocation: UserLocation? = null
    /**
     * Id of the category now on screen, also used as the key for finding its group in
     * servicemanList.
     */
    private var mainCategoryId = "mEQwIVSTEzA="
    /**
     * Per-category cache keyed by ServiceGroups.id. A category that returned nothing still gets an
     * empty entry with moreLoad false, so injectServicemanAdapter does not fetch it again and
     * again.
     */
    private val servicemanList = mutableListOf<ServiceGroups>()
    private var servicemanGuideAdapter: ServicemanGuideAdapter? = null
    /**
     * True while a page request is pending or a search filter of three or more characters is
     * active. The pagination listener reads it through isLoading.
     */
    private var isDataLoading = false
    private var mainCategoryName = ""
    private var serviceTabAdapter: ServiceTabAdapterNew? = null
    private var servicemanGuideController: ServicemanGuideController? = null


    override fun getViewId(): Int
        = R.layout.fragment_serviceman_guide

    override fun onCreateFinished() {
        (activity as? CustomerMainPageActivity)!!.setBottomNavigationBar(true)
        servicemanGuideController = ServicemanGuideController(parent!!)
        requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Usta Rehberi"
        requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.GONE
        // The restored position is applied to the tab adapter at the end of initServiceAdapter.
        selectedTabPosition = AppcentApplication.clientPreferences?.selectedServicePosition!!

        // A saved guide location takes priority over the user's own location. With neither,
        // currentLocation keeps its field value, which is null on a fresh instance.
        currentLocation =
            if (AppcentApplication.clientPreferences?.guideLocation != null)
                AppcentApplication.clientPreferences?.guideLocation
            else if (AppcentApplication.clientPreferences?.userLocation != null)
                AppcentApplication.clientPreferences?.userLocation
            else
                currentLocation

        // With no location, the location-picking screen opens instead, because getServiceman
        // returns early on a null location.
        currentLocation?.let {
            printCounty(it.countyName)
        } ?: NavigationHelper.startServicemanGuideLocationFragment(
            fragmentManager!!
        )

        if (AppcentApplication.clientPreferences?.selectedSortingMethod != null) {
            selectedSortingMethod = AppcentApplication.clientPreferences?.selectedSortingMethod!!
        }

        // Both adapters are created here before the list is filled below, since
        // injectServicemanAdapter dereferences servicemanGuideAdapter with !!.
        initServiceAdapter()
        initServicemanAdapter()

        // When the view is rebuilt while this instance still holds its cache, the cached group is
        // shown without a new request. Otherwise the list is set empty.
        if (servicemanList.isNotEmpty())
            injectServicemanAdapter()
        else
            servicemanGuideAdapter?.setServicemanList(mutableListOf())
    }

    /**
     * Fetches the next page for mainCategoryId and merges it into the cache. The page index comes
     * from the cached group, or is 1 when the category has no entry yet; for example, after two
     * pages the group holds pageIndex 3.
     */
    private fun getServiceman() {
        if (currentLocation == null) return
        // Captured so that the callback marks the category that was actually requested, even if
        // the user switched tabs before the reply arrived.
        val requestCategoryId = mainCategoryId
        var pageIndex = 1
        val mainCategoryGroup = servicemanList.find { it.id == mainCategoryId }

        mainCategoryGroup?.let {
            pageIndex = it.pageIndex
        }

        // Converts the zero-based choice to the server's one-based value; for example, 0 is sent
        // as "1".
        val szort = "${selectedSortingMethod + 1}"

        servicemanGuideController?.searchServiceman(
            null,
            mainCategoryId,
            szort,
            "${currentLocation?.countyId}",
            pageIndex,
            object : IDataListener<List<ServiceGroups>> {
                override fun onDataLoaded(data: List<ServiceGroups>) {
                    // Only the first group of the reply is used. Its servicemen are appended to an
                    // existing entry or it becomes a new entry, and the next page index is the
                    // requested one plus one.
                    if (data.isNotEmpty()) {
                        val mainGroup = data[0]
                        val existGroup = servicemanList.find { it.id == mainGroup.id }
                        if (existGroup != null) {
                            existGroup.servicemans.addAll(mainGroup.servicemans)
                            existGroup.pageIndex = pageIndex + 1
                        } else {
                            mainGroup.pageIndex = pageIndex + 1
                            servicemanList.add(mainGroup)
                        }
                        // Setting moreLoad true keeps paging on for the requested category until
                        // an empty page comes back.
                        servicemanList.find { it.id == requestCategoryId }?.moreLoad = true
                    } else {
                        // An empty reply ends paging. An existing entry gets moreLoad false, and a
                        // category not yet cached gets an empty entry with page 1 and moreLoad
                        // false.
                        val existGroup = servicemanList.find { it.id == requestCategoryId }
                        if (existGroup != null) servicemanList.find { it.id == requestCategoryId }?.moreLoad =
                            false
                        else
                            servicemanList.add(ServiceGroups(requestCategoryId, mutableListOf(), false, 1))
                    }
                    // Cleared before re-injecting, unless a filter is active, so the scroll
                    // listener can request the next page.
                    isDataLoading = (view?.findViewById<EditText>(R.id.etToolbarSearch)?.text?.length ?: 0) > 2
                    // Shows the group for the current mainCategoryId, which may be a different tab
                    // from the one that was requested.
                    injectServicemanAdapter()
                }
            })
    }

    /**
     * Copies the cached servicemen into a new list before handing it to the adapter. With no
     * cached group it falls back to getServiceman, whose callback always adds an entry and calls
     * back here, so the cycle ends after one request.
     */
    private fun injectServicemanAdapter() {
        val allServiceman = mutableListOf<ServicemanSearchResultItem>()
        val servicemanGroup = servicemanList.find { it.id == mainCategoryId }
        servicemanGroup?.let {
            allServiceman.addAll(it.servicemans)
            servicemanGuideAdapter?.setServicemanList(allServiceman)
            // Reapplies the current search text so a category switch or new page keeps the active
            // filter. A page can arrive after the user has left the guide, when it has no view.
            servicemanGuideAdapter!!.filter.filter(view?.findViewById<EditText>(R.id.etToolbarSearch)?.text)
        } ?: getServiceman()
    }

    /**
     * The filter icon is looked up without a safe call, while the county bar and the search box
     * use safe calls.
     */
    override fun initListeners() {
        requireView().findViewById<ImageView>(R.id.ivFilter).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llSelectCounty)?.setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.etToolbarSearch)?.addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Filtering starts at three characters, and shorter text shows the whole list.
                // isDataLoading stays true while a filter is on, so isLoading reports true
                // meanwhile and no next page is asked for.
                if (s!!.length > 2) {
                    servicemanGuideAdapter!!.filter.filter(s)
                    isDataLoading = true

                } else {
                    servicemanGuideAdapter!!.filter.filter("")
                    isDataLoading = false
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivFilter -> sortDialog()
            R.id.llSelectCounty -> {
                // Only onDone sets isEdit, so closing or cancelling the dialog leaves the location
                // and the list unchanged.
                var isEdit = false
                val changeLocationDialog =
                    ChangeLocationDialog(
                        parent!!,
                        "Usta Rehberi",
                        "Devam Et",
                        currentLocation,
                        false,
                        object : ChangeLocationDialog.OnActionListener {
                            override fun onClose() {
                            }

                            override fun onDone() {
                                isEdit = true
                            }
                        }
                    )
                changeLocationDialog.setCancelable(true)
                // The result is applied after the dialog closes, taking the location from
                // cLocation. Clearing the cache first makes getServiceman start again at page 1
                // for the new county.
                changeLocationDialog.setOnDismissListener {
                    if (isEdit) {
                        servicemanList.clear()
                        currentLocation = changeLocationDialog.cLocation!!
                        printCounty(currentLocation?.countyName.toString())
                        getServiceman()
                        isEdit = false
                    }
                }
                changeLocationDialog.show()
            }
        }
    }

    /**
     * Fills the tab list from the cached service groups, removing the group with the fixed id
     * below before display.
     */
    private fun initServiceAdapter() {
        val categoryLayoutManager = LinearLayoutManager(parent, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView?>(R.id.rvServices)?.layoutManager = categoryLayoutManager
        serviceTabAdapter = ServiceTabAdapterNew(parent!!)
        requireView().findViewById<RecyclerView?>(R.id.rvServices)?.adapter = serviceTabAdapter

        ServiceHelper.getServicesFromCache(context, object : IDataListener<List<ServiceGroup>>{
            override fun onDataLoaded(data: List<ServiceGroup>) {
                data.find {
                    it.id == "QHwQ+ob1yeE="
                }?.let { it1 ->
                    (data as MutableCollection<ServiceGroup>).remove(
                        it1
                    )
                }
                serviceTabAdapter?.setList(data)
            }
        })

        serviceTabAdapter?.setOnClick(object : ServiceTabAdapterNew.OnItemClickedListener {
            override fun onItemClicked(itemID: String?, itemPosition: Int) {
                // A tab switch only changes mainCategoryId and the saved position. The cache is
                // kept, so a visited category appears at once, and an unvisited one triggers a
                // fetch through injectServicemanAdapter.
                mainCategoryId = itemID!!
                AppcentApplication.clientPreferences?.selectedServicePosition = itemPosition
                requireView().findViewById<RecyclerView?>(R.id.rvServiceman)?.scrollToPosition(0)
                injectServicemanAdapter()
            }
        })
        // Highlights the tab restored from preferences.
        serviceTabAdapter?.setSelectedPosition(selectedTabPosition)
    }

    private fun initServicemanAdapter() {
        val servicemanLayoutManager = LinearLayoutManager(parent, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView?>(R.id.rvServiceman)?.layoutManager = servicemanLayoutManager
        servicemanGuideAdapter = ServicemanGuideAdapter(parent!!)
        requireView().findViewById<RecyclerView?>(R.id.rvServiceman)?.adapter = servicemanGuideAdapter
        requireView().findViewById<RecyclerView?>(R.id.rvServiceman)?.addOnScrollListener(object :
            PaginationScrollListener(servicemanLayoutManager) {
            // isDataLoading is set before the request so that further scroll events do not start a
            // second request for the same page; the fetch callback resets it.
            override fun loadMoreItems() {
                isDataLoading = true
                getServiceman()
            }

            // A category with no cached group counts as the last page, so scrolling never requests
            // a page before the first load has created the entry.
            override fun isLastPage(): Boolean
                {
                    val group = servicemanList.find { it.id == mainCategoryId }

                    if (group != null)
                        return !group.moreLoad
                    return true
                }

            override fun isLoading(): Boolean
                = isDataLoading

        })

        servicemanGuideAdapter?.setOnClick(object :
            ServicemanGuideAdapter.OnItemClickedListener {
            override fun onItemClicked(servicemanData: ServicemanSearchResultItem) {
                val requestLimitAvailability = servicemanData.requestLimitAvailability
                // Only the value 1 opens the profile. Any other value shows a toast and the user
                // stays on the list.
                if (requestLimitAvailability != 1) {
                    servicemanGuideController?.showFailToast(StringTools.capitalizeFirstCharacters(servicemanData.firstName) + " ustaya haftalık talep gönderme limitini doldurdunuz." + "Lütfen başka bir usta seçiniz.")
                } else {
                    // Marks the demand in the shared DemandDetailModel instance as started from
                    // the guide before the profile opens.
                    DemandDetailModel.newInstance.demandType = DemandType.GUIDE
                    NavigationHelper.startCustomerServicemanProfileFragment(
                        fragmentManager!!,
                        servicemanData.id.toString(),
                        1,
                        mainCategoryId,
                        mainCategoryName,
                        null,
                        false,
                        currentLocation
                    )
                }
            }
        })
        servicemanGuideAdapter?.setonEmptyButtonClicked(object :
            ServicemanGuideAdapter.OnEmptyButtonClicked {
            // The button on the empty list opens the same sort dialog as the filter icon.
            override fun onEmptyButtonClicked() {
                sortDialog()
            }
        })
    }

    /**
     * The selection is held in a local variable until it is confirmed, so cancelling leaves
     * selectedSortingMethod unchanged. Confirming clears the cache, saves the choice, scrolls to
     * the top and fetches page 1 in the new order.
     */
    fun sortDialog() {
        val dialogBuilder = AlertDialog.Builder(parent)
        dialogBuilder.setTitle("USTALARI SIRALA")

        var chosenSortingMethod = selectedSortingMethod
        dialogBuilder.setSingleChoiceItems(
            sortParams, selectedSortingMethod
        ) { dialog, which -> chosenSortingMethod = which }
        dialogBuilder.setNegativeButton(
            "Vazgeç"
        ) { dialog, which -> }

        dialogBuilder.setPositiveButton(
            "Tamam"
        ) { dialog, which ->
            servicemanList.clear()
            selectedSortingMethod = chosenSortingMethod
            AppcentApplication.clientPreferences?.selectedSortingMethod = selectedSortingMethod
            requireView().findViewById<RecyclerView?>(R.id.rvServiceman)?.scrollToPosition(0)
            getServiceman()
        }

        val dialog = dialogBuilder.create()
        dialog.show()
        // getButton returns the button only after show has built the dialog, so the colour is set
        // after show.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY)
    }

    /**
     * Trims the county name and capitalizes its first characters for the toolbar's right-hand
     * text.
     */
    private fun printCounty(countyName: String){
        requireView().findViewById<TextView?>(R.id.tvRightText)?.text = StringTools.capitalizeFirstCharacters(countyName.trim())
    }
}
