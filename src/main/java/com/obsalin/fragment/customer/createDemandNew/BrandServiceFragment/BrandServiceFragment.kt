/*
 * Shows the list of authorized services passed in its arguments as a vertical RecyclerView backed
 * by BrandServiceAdapter. onCreateFinished runs the steps in order: it hides the host's bottom
 * navigation, sets the header, stores the fragment manager, reads the "serviceList" array and the
 * "isComeFav" flag, and then builds the adapter. The manager and the list must be set before
 * injectServiceCategoryAdapter runs.
 */
package com.obsalin.fragment.customer.createDemandNew.BrandServiceFragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.adapter.customer.BrandServiceAdapter
import com.obsalin.fragment.BaseFragment
import com.obsalin.model.ServicemanSearchResultItem

class BrandServiceFragment : BaseFragment() {

    private var fm: FragmentManager? = null
    private var isComeFav: Boolean = false
    private var serviceList: List<ServicemanSearchResultItem>? = null


    override fun getViewId(): Int {
        return R.layout.fragment_brand_services
    }

    override fun onCreateFinished() {
        // Any host other than CustomerMainPageActivity throws here, so the fragment works only
        // inside that activity.
        if (activity is CustomerMainPageActivity) (activity as CustomerMainPageActivity).setBottomNavigationBar(false)
        else throw NullPointerException()

        fm = fragmentManager!!

        view!!.findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tvCenteralText).text = "Yetkili Servis"

        // Null arguments or a missing key fail the non-null cast, and any element that is not a
        // ServicemanSearchResultItem throws ClassCastException.
        serviceList = (arguments?.getParcelableArray("serviceList") as Array<*>).map { it as ServicemanSearchResultItem }.toMutableList()
        isComeFav = arguments!!.getBoolean("isComeFav", false)
        initListeners()

        injectServiceCategoryAdapter()

    }

    override fun initListeners() {

    }

    override fun onClick(v: View?) {

        if (v != null) {

            when (v.id) {

            }

        }
    }

    private fun injectServiceCategoryAdapter() {

        val layoutManager: RecyclerView.LayoutManager?

        layoutManager = LinearLayoutManager(this.parent, RecyclerView.VERTICAL, false)

        view!!.findViewById<RecyclerView>(R.id.rvBrandService)?.layoutManager = layoutManager

        // No adapter is attached when parent is null.
        val adapter = parent?.let { activity ->
            BrandServiceAdapter(activity, fm!!, serviceList)
        }
        view!!.findViewById<RecyclerView>(R.id.rvBrandService)?.adapter = adapter

    }

}
