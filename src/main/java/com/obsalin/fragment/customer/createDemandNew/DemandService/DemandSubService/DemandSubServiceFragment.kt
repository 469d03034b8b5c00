/*
 * Shows the sub-categories of the main category held in DemandDetailModel as a vertical list.
 * onCreateFinished hides the bottom navigation bar, sets up the toolbar, fills subServices from
 * the cached service groups and then binds that list to the RecyclerView adapter. The shared
 * layoutManager field is set during adapter setup and is later read by the scroll listener, which
 * fades a bottom gradient once the end of the list is reached.
 */
package com.obsalin.fragment.customer.createDemandNew.DemandService.DemandSubService

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.adapter.SubServiceCategoryAdapter
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.Service
import com.obsalin.model.ServiceGroup
import com.obsalin.utils.IDataListener
import com.obsalin.utils.VerticalItemDecoration
import kotlinx.android.synthetic.main.fragment_demand_sub_service.*

class DemandSubServiceFragment : BaseFragment() {

    private var demandDetailModel: DemandDetailModel? = null
    // Filled by getServices and handed to SubServiceCategoryAdapter; if no cached group matches
    // the category, it stays empty.
    private var subServices: MutableList<Service> = ArrayList()
    // Assigned in injectServiceCategoryAdapter; getLastVisibleItemPosition dereferences it with
    // !!, so it must be set before any scroll event arrives.
    private var layoutManager: LinearLayoutManager? = null

    companion object {
        @JvmStatic
        fun newInstance(): DemandSubServiceFragment {
            return DemandSubServiceFragment()
        }
    }

    override fun onCreateFinished() {
        // Must run before configureToolbar and getServices, since both read the selected category
        // from this model.
        demandDetailModel = DemandDetailModel.getNewInstance()
        (activity as? CustomerMainPageActivity)!!.setBottomNavigationBar(false)
        configureToolbar()
        getServices()
        injectServiceCategoryAdapter()
    }

    private fun getServices() {
        ServiceHelper.getServicesFromCache(
            context,
            object : IDataListener<List<ServiceGroup>> {
                override fun onDataLoaded(data: List<ServiceGroup>) {
                    // Picks the first group whose id equals the chosen category id. If the model
                    // or its category is null, the ids are compared against null. When nothing
                    // matches, subServices is left untouched.
                    val group = data.firstOrNull { sg -> sg.id == demandDetailModel?.cat?.id }
                    group?.services?.let {
                        subServices.addAll(it)
                    }
                }

            }
        )
    }

    override fun initListeners() {
        rvServiceCategories.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Fade out the bottom gradient once the last item is visible
                val visibleItemCount: Int = recyclerView.layoutManager!!.itemCount
                // itemCount is the total item count, so the end is reached when the last visible
                // position is one less. For example, 8 items with position 7 visible gives 8 == 8,
                // and the gradient fades to alpha 0.
                if (visibleItemCount == getLastVisibleItemPosition() + 1) {
                    flGradient.animate().alpha(0f).duration = 300
                } else {
                    flGradient.animate().alpha(1f).duration = 300
                }
            }
        })
    }

    private fun getLastVisibleItemPosition(): Int {
        return layoutManager!!.findLastVisibleItemPosition()
    }


    private fun injectServiceCategoryAdapter() {
        layoutManager = LinearLayoutManager(parent, LinearLayoutManager.VERTICAL, false)
        rvServiceCategories?.layoutManager = layoutManager
        rvServiceCategories?.addItemDecoration(VerticalItemDecoration(5))
        // When parent is null, no adapter is created and the RecyclerView is given null.
        val adapter = parent?.let { SubServiceCategoryAdapter(it, fragmentManager!!, subServices) }
        rvServiceCategories?.adapter = adapter
        rvServiceCategories?.scrollTo(0, 0)
    }

    private fun configureToolbar() {
        demandToolbar?.setTitle("ALT KATEGORİ SEÇİMİ")
        demandToolbar?.setBackText("Ana Kategori | " + demandDetailModel?.cat?.title)
        demandToolbar?.setBackListener { fragmentManager?.popBackStack() }
        demandToolbar?.setCloseListener {
            (activity as? CustomerMainPageActivity)!!.openNavFragment(3)
        }
        demandToolbar?.setStep(0)
    }

    override fun onClick(view: View?) {
        when (view?.id) {

        }
    }

    override fun getViewId(): Int {
        return R.layout.fragment_demand_sub_service
    }
}
