/*
 * Shows sub-service entries in a RecyclerView, with one row per service name. Tapping a row stores
 * that service's id and name as the sub-category on the shared DemandDetailModel.newInstance, then
 * adds DemandLocationFragment through the given FragmentManager with a back-stack entry.
 * ViewHolder looks up the name TextView once for each inflated row, and onBindViewHolder fills it
 * and attaches the row's click handler.
 */
package com.obsalin.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandLocation.DemandLocationFragment
import com.obsalin.fragment.customer.createDemandNew.SelectedService
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.Service

class SubServiceCategoryAdapter(
        val context: Context,
        val fm: FragmentManager,
        private var serviceList: List<Service>?
) : RecyclerView.Adapter<SubServiceCategoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_service_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.run {
            // A null list or a null element leaves the text null rather than throwing.
            tvServiceCategory?.text = serviceList?.get(position)?.serviceName
            itemView?.setOnClickListener {

                // The selection is written before navigating. A null list or a null id fails on
                // the !!, and a null serviceName becomes the string "null" through toString().
                DemandDetailModel.newInstance.subCat = SelectedService(serviceList?.get(position)?.id!!, serviceList?.get(position)?.serviceName.toString())
                NavigationHelper.addFragmentWithBackStack(fm, DemandLocationFragment.newInstance())
            }
        }
    }

    override fun getItemCount(): Int {
        // The list must be non-null by the time the RecyclerView asks for the count, or the !!
        // throws.
        return serviceList!!.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Nullable because findViewById returns null when item_service_category has no view with
         * this id.
         */
        val tvServiceCategory: TextView? = itemView.findViewById(R.id.tvServiceCategory)
    }

}
