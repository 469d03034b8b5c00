/*
 * Shows a serviceman's demand board, with a horizontal row of service tabs that picks a category
 * and a vertical, paginated list of that category's demand cards. Loaded pages are cached per
 * category in billboardDemandList as BillboardDemand entries. Each entry holds the cards gathered
 * so far, the next page index and a moreLoad flag. Tab clicks, sort changes and scrolling all lead
 * to getDemands, whose callback merges the response into the cache and then calls
 * injectBillboardAdapter to redraw from it. isDataLoading stops the scroll listener from starting
 * a second page request while one is still pending.
 */
package com.obsalin.fragment.serviceman.billboard.BillboardFragment

import android.graphics.Color
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.adapter.customer.ServiceTabAdapterNew
import com.obsalin.adapter.serviceman.BillboardAdapter
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.serviceman.billboard.BillboardDetailContainer.BillboardDetailContainerFragment
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.ServiceGroup
import com.obsalin.model.servicemanModel.billboard.billboardSearch.BillboardDemand
import com.obsalin.model.servicemanModel.billboard.billboardSearch.BillboardSearchResultItem
import com.obsalin.utils.IDataListener
import com.obsalin.utils.PaginationScrollListener
import kotlinx.android.synthetic.main.fragment_serviceman_billboard.*

class ServicemanBillboardFragment : BaseFragment() {

    private var servicemanBillboardController: ServicemanBillboardController? = null
    // Tab index restored from client preferences in onCreateFinished and applied only once the tab
    // list is known in injectServiceAdapter.
    private var selectedTabPosition = 0
    // Index into sortParams; requests send it plus one, so the first option goes out as 1.
    private var selectedSortingMethod = 0
    private var billboardAdapter: BillboardAdapter? = null
    private var serviceTabAdapter: ServiceTabAdapterNew? = null
    private var sortParams =
        arrayOf("En son ilanlar", "En az teklif verilen ilanlar", "En çok teklif verilen ilanlar")
    // Category whose cards are shown. It is replaced by the serviceman's first service in
    // injectServiceAdapter and by each tab click, and every cache lookup in this class matches
    // entries against it.
    private var mainCategoryId: String = "mEQwIVSTEzA="
    // Set true before a scroll-triggered request and cleared in the response callback, so
    // isLoading can block overlapping page loads.
    private var isDataLoading = false
    // Copied from the first response item on each non-empty load.
    private var dailyDemandCountAvaibility: Boolean = false
    // Cache of loaded categories, keyed by id; getDemands appends to an existing entry rather than
    // adding a second one with the same id.
    private var billboardDemandList = mutableListOf<BillboardDemand>()

    override fun getViewId(): Int {
        return R.layout.fragment_serviceman_billboard
    }

    override fun onCreateFinished() {
        (activity as? ServicemanMainPageActivity)!!.setBottomNavigationBar(true)
        servicemanBillboardController = ServicemanBillboardController(parent!!)
        tvCenteralText?.text = "İlan Panosu"
        // Falls back to the first tab when no position was stored.
        selectedTabPosition = if (AppcentApplication.clientPreferences.selectedServicePosition == null) 0
        else AppcentApplication.clientPreferences.selectedServicePosition!!

        LogFirebaseEvent("hm_bilboard")
    }

    override fun initListeners() {
        viewFilter?.setOnClickListener(this)
        llSelectCounty?.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The cache is emptied on every resume, so each category is fetched again from page 1.
        billboardDemandList = mutableListOf()
        initServiceAdapter()
        initBillboardAdapter()
        injectServiceAdapter()
        if (billboardDemandList.isNotEmpty()) {
            injectBillboardAdapter()
        }
    }

    private fun initBillboardAdapter() {
        val mLayoutManager = LinearLayoutManager(parent, RecyclerView.VERTICAL, false)
        rvCustomer?.layoutManager = mLayoutManager
        billboardAdapter = parent?.let { BillboardAdapter(it) }!!
        rvCustomer?.adapter = billboardAdapter
        rvCustomer?.addOnScrollListener(object :
            PaginationScrollListener(mLayoutManager) {
            override fun isLastPage(): Boolean {
                // Paging stops when the current category has no cache entry or its moreLoad flag
                // is false, for example after an empty page came back.
                val billboardMain = billboardDemandList.find { data -> data.id == mainCategoryId }
                return if (billboardMain != null) !billboardMain.moreLoad else true
            }

            override fun isLoading(): Boolean {
                return isDataLoading
            }

            override fun loadMoreItems() {
                // Set before requesting so the listener does not call loadMoreItems again until
                // the callback clears it.
                isDataLoading = true
                getDemands()
            }
        })

        // position is the tapped card's index in the current category. The detail screen gets it
        // together with that category's next page index and an array of all cards loaded so far.
        billboardAdapter?.clickListener { position ->
            fragmentManager?.let { fManager ->
                val billboardMain = billboardDemandList.find { data -> data.id == mainCategoryId }
                billboardMain?.let {
                    NavigationHelper.addFragmentWithBackStack(
                        fManager,
                        BillboardDetailContainerFragment.newInstance(
                            it.pageIndex,
                            position,
                            it.demandCards.toTypedArray()
                        )
                    )
                }
            }
        }
    }

    private fun initServiceAdapter() {
        val mLayoutManager = LinearLayoutManager(parent, RecyclerView.HORIZONTAL, false)
        rvServices?.layoutManager = mLayoutManager
        serviceTabAdapter = parent?.let { ServiceTabAdapterNew(it) }!!
        rvServices?.adapter = serviceTabAdapter
        serviceTabAdapter?.setOnClick(object : ServiceTabAdapterNew.OnItemClickedListener {
            override fun onItemClicked(selectedItem: String?, position: Int) {
                // The clicked tab's value becomes the category, and the stored position makes the
                // same tab selected on the next onCreateFinished. injectBillboardAdapter then
                // shows cached cards or fetches page 1.
                mainCategoryId = selectedItem!!
                AppcentApplication.clientPreferences.selectedServicePosition = position
                injectBillboardAdapter()
            }
        })
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.viewFilter -> {
                sortDialog()
            }
            R.id.llSelectCounty -> {
                NavigationHelper.startServicemanCountyUpdateFragment(fragmentManager!!)
            }
        }
    }

    fun sortDialog() {
        lateinit var sortDialog: AlertDialog

        val sortDialogBuilder = AlertDialog.Builder(parent!!)
        sortDialogBuilder.setTitle("İlanları Sırala")

        sortDialogBuilder.setSingleChoiceItems(
            sortParams,
            selectedSortingMethod
        ) { _, pos ->
            selectedSortingMethod = pos
            // Clearing the whole cache means getDemands finds no entry and asks for page 1 with
            // the new sort value. Other categories reload when their tab is next clicked.
            billboardDemandList.clear()
            rvCustomer?.scrollToPosition(0)
            getDemands()
            sortDialog.dismiss()
        }
        sortDialog = sortDialogBuilder.create()
        sortDialog.show()

        val negButton = sortDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negButton.setTextColor(Color.DKGRAY)
    }

    private fun injectServiceAdapter() {
        AppcentApplication.clientPreferences.servicemanProfileData?.let { profileData ->
            val servicemanServices = profileData.services
            if (servicemanServices != null && servicemanServices.isNotEmpty()) {
                // The first listed service is the default category until a tab is clicked.
                mainCategoryId = servicemanServices[0]
                var serviceList = mutableListOf<ServiceGroup>()
                ServiceHelper.getServicesFromCache(
                    context,
                    object : IDataListener<List<ServiceGroup>> {
                        override fun onDataLoaded(data: List<ServiceGroup>) {
                            // A group is added once for each of the serviceman's service ids it
                            // contains, so a group matching two ids is added twice; the distinct
                            // call below removes those repeats.
                            for (serviceGroup in data) {
                                for (service in servicemanServices) {
                                    if ((data.find { data -> data.id == serviceGroup.id } as ServiceGroup).services!!.firstOrNull { data -> data.id == service } != null) {
                                        serviceList.add(serviceGroup)
                                    }
                                }
                            }
                        }
                    }
                )
                if (serviceList.isEmpty()) return
                serviceList = serviceList.toTypedArray().distinct().toMutableList()
                serviceTabAdapter?.setList(serviceList)
                // The stored position is applied only if it still fits, so position 3 with two
                // tabs keeps the adapter's default selection.
                if (selectedTabPosition < serviceList.size) {
                    serviceTabAdapter?.setSelectedPosition(selectedTabPosition)
                }
            }
        }
    }

    // Draws from cache when the category has an entry; otherwise it fetches, and the fetch
    // callback calls back here, which then finds the new entry, even an empty placeholder, and
    // stops.
    private fun injectBillboardAdapter() {
        var billboardDemandItems = mutableListOf<BillboardSearchResultItem>()
        val billboardMain = billboardDemandList.find { data -> data.id == mainCategoryId }
        if (billboardMain != null) {
            billboardDemandItems.addAll(billboardMain.demandCards)
            billboardAdapter?.setMainCatId(mainCategoryId)
            billboardAdapter?.setItemList(billboardDemandItems)
        } else {
            getDemands()
        }

    }

    private fun getDemands() {
        var getDemands = billboardDemandList.find { data -> data.id == mainCategoryId }
        // No cache entry means page 1; otherwise the stored next page index is requested.
        var pageIndex = 1
        // Captured before the call so the callback marks the category that was requested, even if
        // mainCategoryId changed meanwhile.
        val requestCategoryId = mainCategoryId
        getDemands?.let {
            pageIndex = it.pageIndex
        }
        servicemanBillboardController?.getDemands(
            mainCategoryId,
            selectedSortingMethod + 1,
            pageIndex,
            object : IDataListener<List<BillboardDemand>> {
                override fun onDataLoaded(response: List<BillboardDemand>) {
                    if (response.isNotEmpty()) {
                        val item = response[0]
                        dailyDemandCountAvaibility = item.dailyDemandCountAvaibility
                        // The response item's own id decides which entry receives the cards. An
                        // existing entry appends them, and a new entry is stored as is; either way
                        // pageIndex becomes the requested page plus one, so loading page 1 leaves
                        // 2.
                        val billboardDemandItem = billboardDemandList.find { data ->
                            data.id == item.id
                        }
                        if (billboardDemandItem != null) {
                            billboardDemandItem.demandCards.addAll(item.demandCards)
                            billboardDemandItem.pageIndex = pageIndex + 1
                        } else {
                            item.pageIndex = pageIndex + 1
                            billboardDemandList.add(item)
                        }
                        // Any non-empty page marks the requested category as having more to load.
                        val billboardMain = billboardDemandList.find { data ->
                            data.id == requestCategoryId
                        }
                        billboardMain?.let {
                            it.moreLoad = true
                        }
                    } else {
                        // An empty page ends paging for the category. If it had no entry, an empty
                        // placeholder starting at page 1 is added so injectBillboardAdapter finds
                        // it and does not request again.
                        val billboardMain = billboardDemandList.find { data ->
                            data.id == requestCategoryId
                        }
                        billboardMain?.let {
                            it.moreLoad = false
                        } ?: run {
                            val newElement = BillboardDemand(
                                requestCategoryId,
                                false,
                                ArrayList<BillboardSearchResultItem>(),
                                false,
                                1
                            )
                            billboardDemandList.add(
                                newElement
                            )
                        }
                    }
                    isDataLoading = false
                    // Redraws whichever category is current now from the updated cache.
                    injectBillboardAdapter()
                }
            }
        )
    }
}
