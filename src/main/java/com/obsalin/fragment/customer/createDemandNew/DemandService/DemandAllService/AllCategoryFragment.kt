/*
 * Shows a three-column grid of service groups with one extra "all servicemen" entry added at the
 * end, and sends each tap down one of three paths. A tap on the extra entry switches the main
 * activity's navigation. A group without sub-services runs a serviceman search and opens the
 * results screen. A group with sub-services is stored in the demand model, and then the
 * sub-service fragment is pushed. onCreateFinished sets up the title bar, then the close listener,
 * then the grid. The group list comes from ServiceHelper's cache through a listener callback.
 */
package com.obsalin.fragment.customer.createDemandNew.DemandService.DemandAllService

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.adapter.customer.CategoryAdapter
import com.obsalin.adapter.customer.MiddleDividerItemDecoration
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandService.DemandSubService.DemandSubServiceFragment
import com.obsalin.fragment.customer.createDemandNew.SelectedService
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.SearchServiceResponse
import com.obsalin.model.SearchServicemanRequest
import com.obsalin.model.ServiceGroup
import com.obsalin.model.ServicemanSearchResultItem
import com.obsalin.utils.IDataListener
import com.obsalin.utils.PhoneWidhtHeight
import com.obsalin.utils.Utils

/**
 * Screen for choosing a category in the new-demand flow. Taps on the close icon and on grid items
 * both end in navigation.
 */
class AllCategoryFragment : BaseFragment() {
    private var fm: FragmentManager? = null
    private var phoneWidhtHeight: PhoneWidhtHeight? = null

    /**
     * Hides the bottom navigation bar and swaps the standard title for the centred one before
     * building the list.
     */
    override fun onCreateFinished() {
        (activity as CustomerMainPageActivity).setBottomNavigationBar(false)
        phoneWidhtHeight = Utils.getWidthHeight(parent!!)
        fm = fragmentManager!!
        requireView().findViewById<TextView>(R.id.tvTitleCenterText).text = "KATEGORİ SEÇİMİ"
        requireView().findViewById<TextView>(R.id.tvTitleCenterText).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvTitleText).visibility = View.GONE

        initListeners()
        injectServiceCategoryAdapter()
    }

    private fun injectServiceCategoryAdapter() {
        // Uses three spans, so five cached groups plus the appended entry fill exactly two rows of
        // three.
        val layoutManager = GridLayoutManager(parent!!, 3)
        // The adapter is attached empty. Its rows appear only once the cache callback below
        // delivers the groups.
        requireView().findViewById<RecyclerView>(R.id.categoryList)?.addItemDecoration(MiddleDividerItemDecoration(parent!!,MiddleDividerItemDecoration.ALL))
        requireView().findViewById<RecyclerView>(R.id.categoryList)?.layoutManager = layoutManager
        val serviceCategoryAdapter =CategoryAdapter(parent!!)
        requireView().findViewById<RecyclerView>(R.id.categoryList)?.adapter = serviceCategoryAdapter
        ServiceHelper.getServicesFromCache(context,
            object : IDataListener<List<ServiceGroup>> {
                override fun onDataLoaded(groups: List<ServiceGroup>) {
                    // Copies into a new mutable list, so appending the extra entry leaves the list
                    // handed to the callback unchanged.
                    val data = groups.toMutableList()
                    // The id "-1" marks this appended entry, and the click handler checks for it
                    // before anything else.
                    data.add(ServiceGroup("-1","Tüm Ustalar","","",-1,null))
                    serviceCategoryAdapter.setServiceGroup(data)
                }
            })
        serviceCategoryAdapter.setOnItemClick(object: CategoryAdapter.OnItemClick {
            override fun onItemClick(serviceGroup: ServiceGroup) {
                // The sentinel entry leaves this screen through the activity instead of the
                // fragment manager.
                if (serviceGroup.id=="-1"){
                    LogFirebaseEvent("cs_all_handyman")
                    (activity as CustomerMainPageActivity).openNavFragment(2)
                }else{
                    // Only haveServices values 0 and 1 are handled. Any other value, or a value of
                    // 1 with null services, makes the tap do nothing.
                    if (serviceGroup.haveServices==0) {
                        // groups without sub-services search servicemen by a fixed service id
                        val services = arrayListOf("5oilnnzHJSE=")
                        callSearchServiceman(services)
                    } else {
                        if (serviceGroup.services != null && serviceGroup.haveServices == 1) {
                            // Records the chosen group's id and name as cat on the model instance
                            // returned by getNewInstance, before the sub-service fragment is
                            // shown.
                            DemandDetailModel.getNewInstance().cat = SelectedService(
                                serviceGroup.id.toString(),
                                serviceGroup.serviceGroupName.toString()
                            )
                            NavigationHelper.addFragmentWithBackStack(
                                fragmentManager!!,
                                DemandSubServiceFragment.newInstance()
                            )
                        }
                    }
                }

            }

        })



    }

    /**
     * Shows the shared progress dialog, sends the search for the given service ids and, on
     * success, opens the results with every serviceman found.
     */
    private fun callSearchServiceman(serviceIds: List<String>) {
        val progressDialog =
            AppcentApplication.progressDialog
        progressDialog.showProgress(parent!!)
        // The positional literals are sent as they stand. Only the access token and serviceIds can
        // differ between calls.
        val searchServicemanRequest = SearchServicemanRequest(
            AppcentApplication.clientPreferences.accessToken,
            "-1", "1", "1000",
            "", serviceIds,
            "1"
        )
        val servicemanCall =
            RestControllerFactory.getCustomerFactory().searchServiceman(searchServicemanRequest)
        // Besides onSuccess, the callback offers onRefreshCall, which is used here to retry.
        servicemanCall.enqueue(object : AppcentCallBack<SearchServiceResponse>() {
            override fun onSuccess(data: SearchServiceResponse) {
                val servicemanSearchResultItems: MutableList<ServicemanSearchResultItem> =
                    ArrayList()
                // Only the first entry of serviceGroups is read, so the response must hold at
                // least one entry. Servicemen from all its nested groups are flattened in order,
                // with duplicates kept.
                for (serviceGroups in data.serviceGroups.get(0).serviceGroups) {
                    for (servicemanSearchResultItem in serviceGroups.servicemans) {
                        servicemanSearchResultItems.add(servicemanSearchResultItem)
                    }
                }
                // The dialog is hidden before the fragment check, so it closes even when the
                // fragment is no longer attached.
                AppcentApplication.progressDialog.hideProgress()
                // fragmentManager is null once the fragment is detached. In that case the results
                // are dropped instead of navigating.
                val manager = fragmentManager ?: return
                NavigationHelper.startBrandServicesFragment(
                    manager,
                    servicemanSearchResultItems.toTypedArray()
                )
            }

            // Repeats the whole call with the same ids, which shows the progress dialog again.
            override fun onRefreshCall() {
                callSearchServiceman(serviceIds)
            }
        })
    }
    override fun initListeners() {
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
    }
    override fun getViewId(): Int {
        return R.layout.fragment_all_category
    }

    /**
     * Only the close icon is handled. It hands navigation back to the main activity.
     */
    override fun onClick(v: View?) {
        if(v?.id==R.id.ivClose){
            (activity as CustomerMainPageActivity).openNavFragment(3)
        }


    }
}
