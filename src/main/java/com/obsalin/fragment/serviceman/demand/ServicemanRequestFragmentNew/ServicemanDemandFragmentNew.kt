package com.obsalin.fragment.serviceman.demand.ServicemanRequestFragmentNew

import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.obsalin.R
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.serviceman.billboard.BillboardDetailContainer.BillboardDetailFragment.BillboardDetailFragment
import com.obsalin.fragment.serviceman.demand.ServicemanChatFragment.ServicemanChatFragment
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.servicemanModel.requestnew.ServicemanDemandResponse
import com.obsalin.model.servicemanModel.requestnew.ServicemandDemand
import com.obsalin.utils.IDataListener
import com.obsalin.utils.PaginationScrollListener
import com.obsalin.utils.SnackListener
import com.obsalin.utils.snackBar

class ServicemanDemandFragmentNew : BaseFragment() {

    private lateinit var servicemanRequestControllerNew: ServicemanDemandControllerNew
    private var isTabActiveDemand = true
    private var selectedDemandList = arrayListOf<ServicemandDemand>()
    private var activeDemandAdapter: ServicemanDemandAdapterNew? = null
    private var completedDemandAdapter: ServicemanDemandAdapterNew? = null
    private var activeDemandCardList = arrayListOf<ServicemandDemand>()
    private var completedDemandCardList = arrayListOf<ServicemandDemand>()

    private var activeUnReadMessageCount :Int = 0

    //pagination
    private var isComplatedDemandDataLoading = false
    private var isComplatedDemandLastPage = false
    private var isActiveDemandDataLoading = false
    private var isActiveDemandLastPage = false
    private var complatedDemandPageIndex = 1
    private var activeDemandPageIndex = 1

    private var isEditMode = false

    companion object {

        @JvmStatic
        fun newInstance() =
            ServicemanDemandFragmentNew()
    }

    override fun getViewId(): Int {
        return R.layout.fragment_serviceman_request_fragment_new;
    }

    override fun onClick(p0: View?) {

        when (p0?.id) {
            //Leave edit mode
            R.id.ivBack -> {
                if(isTabActiveDemand)
                    activeDemandAdapter?.setEditMode(false)
                else
                    completedDemandAdapter?.setEditMode(false)
            }

            //Edit
            R.id.tvRightText -> {
                if (!requireView().findViewById<TextView>(R.id.tvRightText).text.equals("Sil")) {
                    if(isTabActiveDemand)
                        activeDemandAdapter?.setEditMode(true)
                    else
                        completedDemandAdapter?.setEditMode(true)

                } else {
                    if (selectedDemandList.isNotEmpty()) {
                        if(isTabActiveDemand) {
                            val cardIdList = selectedDemandList.map { it.demandCardId }.toMutableList()
                            selectedDemandList.forEach { activeDemandCardList.remove(it) }
                            selectedDemandList.clear()
                            activeDemandAdapter?.notifyDataSetChanged()
                            activeDemandAdapter?.setEditMode(false)

                            p0?.let {
                                snackBar(this, p0, R.drawable.ic_storage_box, "${cardIdList.size} Talep Silindi", object : SnackListener {
                                    override fun onComplate(result: Boolean) {
                                        if (result) {
                                            servicemanRequestControllerNew.removeActiveDemand(cardIdList, object : IDataListener<Boolean> {
                                                    override fun onDataLoaded(data: Boolean) {
                                                        clearAdapter()
                                                    }
                                                })
                                        } else {
                                            clearAdapter()
                                        }
                                    }
                                })
                            }
                        }
                        else{
                            val cardIdList = selectedDemandList.map { it.demandCardId }.toMutableList()
                            selectedDemandList.forEach { completedDemandCardList.remove(it) }
                            selectedDemandList.clear()
                            completedDemandAdapter?.notifyDataSetChanged()
                            completedDemandAdapter?.setEditMode(false)

                            p0?.let {
                                snackBar(this, p0, R.drawable.ic_storage_box, "${cardIdList.size} Talep Silindi", object : SnackListener {
                                    override fun onComplate(result: Boolean) {
                                        if (result) {
                                            servicemanRequestControllerNew.removeCompletedDemand(cardIdList, object : IDataListener<Boolean> {
                                                    override fun onDataLoaded(data: Boolean) {
                                                        clearAdapter()
                                                    }
                                                })
                                        } else {
                                            clearAdapter()
                                        }
                                    }
                                })
                            }
                        }

                    }
                }
            }
            //ilan panosuna git
            R.id.flGoBillboard -> {
                val activity = activity as? ServicemanMainPageActivity
                activity?.openNavFragment(2)
            }
        }
    }

    override fun onCreateFinished() {
        servicemanRequestControllerNew = ServicemanDemandControllerNew(context!!)

        (activity as ServicemanMainPageActivity).setBottomNavigationBar(true)

        configureToolbar()
        operateTabLayout()
        injectActiveAdapter()
        injectCompletedAdapter()

        if (isTabActiveDemand)
            requireView().findViewById<TabLayout>(R.id.tabRequests).getTabAt(0)?.select()
        else
            requireView().findViewById<TabLayout>(R.id.tabRequests).getTabAt(1)?.select()

        if((activity as ServicemanMainPageActivity).isFromSplash) {
            Handler().postDelayed({
                clearAdapter()
            }, 2500L)
            (activity as ServicemanMainPageActivity).isFromSplash = false
        } else
            clearAdapter()
    }

    private fun configureToolbar() {
        requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Taleplerim"

        requireView().findViewById<TextView>(R.id.tvRightText)?.setTextColor(Color.parseColor("#027bff"))
        requireView().findViewById<TextView>(R.id.tvRightText)?.text = "Düzenle"

        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvRightText)?.setOnClickListener(this)
    }

    override fun initListeners() {
        requireView().findViewById<FrameLayout>(R.id.flGoBillboard)?.setOnClickListener(this)
    }

    fun clearAdapter() {
        isActiveDemandLastPage = false
        activeDemandPageIndex = 1
        activeDemandCardList.clear()
        fetchActiveDemand(false)
    }

    private fun operateTabLayout() {

        requireView().findViewById<TabLayout>(R.id.tabRequests)?.addTab(
            requireView().findViewById<TabLayout>(R.id.tabRequests).newTab()
                .setText("Mevcut Talepler")
                .setTag(true)
        )

        requireView().findViewById<TabLayout>(R.id.tabRequests)?.addTab(
            requireView().findViewById<TabLayout>(R.id.tabRequests).newTab()
                .setText("Kapanan Talepler")
                .setTag(false)
        )

        requireView().findViewById<TabLayout>(R.id.tabRequests)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {

                    requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Taleplerim"
                    isTabActiveDemand = tab?.tag as Boolean
                    if (isTabActiveDemand) {
                        requireView().findViewById<RecyclerView>(R.id.rvActiveDemands).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.rvComplatedDemands).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tvRightText).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.rvActiveDemands).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rvComplatedDemands).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvRightText).visibility = View.VISIBLE
                    }

                    activeDemandAdapter?.setEditMode(false)
                    completedDemandAdapter?.setEditMode(false)
                    checkEmpty()
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })
    }

    private fun injectActiveAdapter() {
        val linearLayoutManager = LinearLayoutManager(parent)
        requireView().findViewById<RecyclerView>(R.id.rvActiveDemands)?.setLayoutManager(linearLayoutManager)
        activeDemandAdapter = parent?.let { ServicemanDemandAdapterNew(it, activeDemandCardList, selectedDemandList, true) }
        requireView().findViewById<RecyclerView>(R.id.rvActiveDemands)?.adapter = activeDemandAdapter

        activeDemandAdapter?.onEditListener {
            isEditMode = it

            (activity as ServicemanMainPageActivity).setBottomNavigationBar(!isEditMode)

            if (it) {
                requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvRightText)?.setTextColor(Color.parseColor("#ff3b30"))
                requireView().findViewById<TextView>(R.id.tvRightText)?.text = "Sil"
            } else {
                requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvRightText)?.setTextColor(Color.parseColor("#027bff"))
                requireView().findViewById<TextView>(R.id.tvRightText)?.text = "Düzenle"
            }
        }

        activeDemandAdapter?.onSelectListener {
            if (it > 0)
                requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "$it Talep Seçili"
            else
                requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Taleplerim"
        }

        requireView().findViewById<RecyclerView>(R.id.rvActiveDemands)?.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager) {
                override fun isLastPage(): Boolean {
                    return isActiveDemandLastPage
                }

                override fun isLoading(): Boolean {
                    return isActiveDemandDataLoading
                }

                override fun loadMoreItems() {
                    isActiveDemandDataLoading = true
                    fetchActiveDemand(true)
                }
            })

        activeDemandAdapter?.onItemClick { demandCard ->

            if (demandCard.demandCardServicemanStatusId.equals("lnH1Ud6xztg=")) {
                fragmentManager?.let {
                    NavigationHelper.addFragmentWithBackStack(it, BillboardDetailFragment.newInstance(demandCard.demandCardId, false, null, null, null))
                }
            } else {
                fragmentManager?.let {
                    NavigationHelper.addFragmentWithBackStack(it, ServicemanChatFragment.newInstance(null, demandCard.demandCardId))
                }
            }
        }
    }

    private fun injectCompletedAdapter() {
        val linearLayoutManager = LinearLayoutManager(parent)
        requireView().findViewById<RecyclerView>(R.id.rvComplatedDemands)?.setLayoutManager(linearLayoutManager)
        completedDemandAdapter = parent?.let { ServicemanDemandAdapterNew(it, completedDemandCardList, selectedDemandList, true) }
        requireView().findViewById<RecyclerView>(R.id.rvComplatedDemands)?.adapter = completedDemandAdapter

        completedDemandAdapter?.onEditListener {
            isEditMode = it

            (activity as ServicemanMainPageActivity).setBottomNavigationBar(!isEditMode)

            if (it) {
                requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvRightText)?.setTextColor(Color.parseColor("#ff3b30"))
                requireView().findViewById<TextView>(R.id.tvRightText)?.text = "Sil"
            } else {
                requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvRightText)?.setTextColor(Color.parseColor("#027bff"))
                requireView().findViewById<TextView>(R.id.tvRightText)?.text = "Düzenle"
            }
        }

        completedDemandAdapter?.onSelectListener {
            if (it > 0)
                requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "$it Talep Seçili"
            else
                requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Taleplerim"
        }

        completedDemandAdapter?.onItemClick { demandCard ->
            if (demandCard.demandCardServicemanStatusId.equals("lnH1Ud6xztg=")) {
                fragmentManager?.let {
                    NavigationHelper.addFragmentWithBackStack(it, BillboardDetailFragment.newInstance(demandCard.demandCardId, false, null, null, null))
                }
            } else {
                fragmentManager?.let {
                    NavigationHelper.addFragmentWithBackStack(it, ServicemanChatFragment.newInstance(null, demandCard.demandCardId))
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvComplatedDemands)?.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager) {
                override fun isLastPage(): Boolean {
                    return isComplatedDemandLastPage
                }

                override fun isLoading(): Boolean {
                    return isComplatedDemandDataLoading
                }

                override fun loadMoreItems() {
                    isComplatedDemandDataLoading = true
                    fetchComplatedDemand()
                }
            })
    }

    private fun fetchActiveDemand(isMoreItem: Boolean) {
        if(!isMoreItem)
            activeUnReadMessageCount = 0

        isActiveDemandDataLoading = true
        val demandStatus = mutableListOf("lnH1Ud6xztg=", "U2tto5SMPfg=")
        servicemanRequestControllerNew
            .fetchDemand(demandStatus, activeDemandPageIndex, object : IDataListener<ServicemanDemandResponse> {
                override fun onDataLoaded(data: ServicemanDemandResponse) {

                    if (!isMoreItem) {
                        isComplatedDemandLastPage = false
                        complatedDemandPageIndex = 1
                        completedDemandCardList.clear()
                        fetchComplatedDemand()
                    }

                    if (data.demands.isNullOrEmpty()) {
                        isActiveDemandLastPage = true
                        updateBadge()
                    } else {
                        activeDemandPageIndex += 1
                        activeDemandCardList.addAll(data.demands)
                        activeDemandAdapter?.notifyDataSetChanged()
                        isActiveDemandDataLoading = false

                        var count = 0

                        data.demands.forEach {

                            if(it.demandCardServicemanStatusId.equals("lnH1Ud6xztg="))
                                count++

                            count+= it.unReadMessageCount
                        }

                        activeUnReadMessageCount += count
                        updateBadge()
                    }

                    if(isTabActiveDemand)
                        checkEmpty()
                }
            })
    }

    private fun fetchComplatedDemand() {
        isComplatedDemandDataLoading = true
        val demandStatus = mutableListOf("L2szd8IdI11SlashRep11E=", "QHwQ+ob1yeE=")
        servicemanRequestControllerNew
            .fetchDemand(demandStatus, complatedDemandPageIndex, object : IDataListener<ServicemanDemandResponse> {
                override fun onDataLoaded(data: ServicemanDemandResponse) {

                    if (data.demands.isNullOrEmpty())
                        isComplatedDemandLastPage = true
                    else {
                        complatedDemandPageIndex += 1
                        completedDemandCardList.addAll(data.demands)
                        completedDemandAdapter?.notifyDataSetChanged()
                        isComplatedDemandDataLoading = false
                    }

                    if(!isTabActiveDemand)
                    checkEmpty()
                }
            })
    }

    private fun updateBadge() {
        try {
            val activity = (activity as ServicemanMainPageActivity)
            activity.setBadge(activeUnReadMessageCount)
        } catch (e: Exception) {

        }

    }

    private fun checkEmpty() {
        // A list can arrive after a chat (a deep link) has replaced this page: there is no view to update then.
        if (view == null) return
        if (isTabActiveDemand) {
            requireView().findViewById<TextView>(R.id.emptyText)?.text = "Mevcut talebiniz bulunmamaktadır.\nİlan panosundan size uygun olan ilanlar ile iletişime geçebilirsiniz."
            if (activeDemandCardList.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tvRightText)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.emptyContainer)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.emptyContainer)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvRightText)?.visibility = View.VISIBLE

            }
        } else {
            requireView().findViewById<TextView>(R.id.emptyText)?.text = "Kapanan talebiniz bulunmamaktadır.\nİlan panosundan size uygun olan ilanlar ile iletişime geçebilirsiniz."
            if (completedDemandCardList.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tvRightText)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.emptyContainer)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.emptyContainer)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvRightText)?.visibility = View.VISIBLE

            }
        }
    }

}
