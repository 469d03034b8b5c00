/*
 * Lists the service groups passed in as a parcelable array in a vertical list. The toolbar texts
 * and an adapter flag depend on the demand type held by DemandDetailModel. newInstance stores the
 * array under ARG_SERVICEGROUP_LIST, and onCreate reads it back. onCreateFinished then loads the
 * model, configures the toolbar and builds the list, in that order, since both of the later steps
 * read demandType. A scroll listener fades a gradient overlay out while the last row is visible
 * and back in otherwise.
 */
package com.obsalin.fragment.customer.createDemandNew.DemandService.DemandSearchService

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.adapter.SearchCategoryAdapter
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandType
import com.obsalin.model.ServiceGroup
import com.obsalin.utils.VerticalItemDecoration
import com.obsalin.view.DemandToolBar.DemandToolbar

import kotlin.jvm.JvmStatic

/**
 * Bundle key shared by newInstance and onCreate.
 */
private const val ARG_SERVICEGROUP_LIST = "ARG_SERVICEGROUP_LIST"

class DemandSearchServiceFragment : BaseFragment() {
    private var serviceGroupList: MutableList<ServiceGroup> = mutableListOf()
    var serviceCategoryAdapter: SearchCategoryAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var demandDetailModel: DemandDetailModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Casts each stored parcelable back to ServiceGroup. Without arguments the list stays
            // empty.
            serviceGroupList = (it.getParcelableArray(ARG_SERVICEGROUP_LIST) as Array<*>).map { p -> p as ServiceGroup }.toMutableList()
        }
    }
    override fun onCreateFinished() {
        (activity as CustomerMainPageActivity).setBottomNavigationBar(false)

        demandDetailModel = DemandDetailModel.getNewInstance()

        configureToolbar()

        injectServiceCategoryAdapter()
    }

    /**
     * Reads layoutManager, so it is usable only after injectServiceCategoryAdapter has assigned
     * it.
     */
    private val lastVisibleItemPosition: Int
        get() = layoutManager!!.findLastVisibleItemPosition()

    private fun injectServiceCategoryAdapter() {
        // With no groups, neither the layout manager nor the adapter is set, and the list stays
        // blank.
        if (serviceGroupList.isEmpty()) {
            return
        }
        layoutManager = LinearLayoutManager(parent, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvServiceCategories)?.setLayoutManager(layoutManager)
        requireView().findViewById<RecyclerView>(R.id.rvServiceCategories)?.addItemDecoration(VerticalItemDecoration(5))
        serviceCategoryAdapter =
            parent?.let {
                // The flag is true only for the FAV and GUIDE demand types, and false for SEARCH
                // and every other type.
                SearchCategoryAdapter(it,fragmentManager!!,
                  demandDetailModel?.demandType==DemandType.FAV || demandDetailModel?.demandType==DemandType.GUIDE)
            }
        requireView().findViewById<RecyclerView>(R.id.rvServiceCategories)?.adapter = serviceCategoryAdapter
        // The adapter takes a MutableList<Any>, so the ServiceGroup list is passed through an
        // unchecked cast.
        serviceCategoryAdapter?.setItemList(serviceGroupList as MutableList<Any>)
        requireView().findViewById<RecyclerView>(R.id.rvServiceCategories).scrollTo(0,0)

    }
    override fun initListeners() {
        requireView().findViewById<RecyclerView>(R.id.rvServiceCategories).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Compares the item count with the last visible position plus one. For example,
                // with 10 items and position 9 visible, 9 + 1 = 10, so the overlay fades to
                // transparent over 300 ms. Any earlier position fades it back to opaque.
                if(recyclerView.layoutManager!!.itemCount == lastVisibleItemPosition + 1){
                    requireView().findViewById<FrameLayout>(R.id.flGradient).animate().alpha(0.0f).duration=300
                }else{
                    requireView().findViewById<FrameLayout>(R.id.flGradient).animate().alpha(1.0f).duration=300
                }
            }
        })
    }
    /**
     * No view ids are handled, so clicks routed here do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    private fun configureToolbar() {
        // SEARCH uses the main-category back text and subtitle. Every other type uses the
        // serviceman-profile wording.
        if(demandDetailModel?.demandType==DemandType.SEARCH) {
            requireView().findViewById<DemandToolbar?>(R.id.demandToolbar)?.setBackText("Ana Kategori Seçimi")
            requireView().findViewById<DemandToolbar?>(R.id.demandToolbar)?.setSubTitle("Hizmet almak istediğiniz kategoriler aşağıda listelenmiştir.")
        }
        else{
            requireView().findViewById<DemandToolbar?>(R.id.demandToolbar)?.setBackText("Usta Profile Dön")
            requireView().findViewById<DemandToolbar?>(R.id.demandToolbar)?.setSubTitle("Seçmiş olduğunuz ustanın, hizmet verdiği kategoriler aşağıda listelenmiştir.")
        }
        requireView().findViewById<DemandToolbar?>(R.id.demandToolbar)?.setTitle("KATEGORİ SEÇİMİ")
        // Back pops the fragment back stack. If the fragment is detached, it does nothing.
        requireView().findViewById<DemandToolbar?>(R.id.demandToolbar)?.setBackListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                fragmentManager?.popBackStack()
            }
        })

    }
    override fun getViewId(): Int {
        return R.layout.fragment_demand_search_service
    }
    companion object {
        @JvmStatic
        fun newInstance(serviceGroupList: Array<ServiceGroup>): DemandSearchServiceFragment {
            val fragment = DemandSearchServiceFragment()
            val args = Bundle()
            args.putParcelableArray(ARG_SERVICEGROUP_LIST, serviceGroupList)
            fragment.arguments = args
            return fragment
        }
    }
}
