/*
 * Shows service names as tabs. Unless display-only, it highlights the tab at selectedPosition and
 * saves that tab's name as the current problem in client preferences each time it binds. Tapping a
 * different tab updates selectedServiceId and selectedPosition, rebinds every row and posts a
 * String event on the default EventBus.
 */
package com.obsalin.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.model.SearchResultWithCategoryModel

import org.greenrobot.eventbus.EventBus

/**
 * When isJustShow is true, rows get no highlight and no click handling. selectedPosition is public
 * and may be changed by the caller.
 */
class ServiceTabAdapter(val context: Context, private val serviceList: MutableList<SearchResultWithCategoryModel?>, private val isJustShow: Boolean, var selectedPosition: Int) : RecyclerView.Adapter<ServiceTabAdapter.ViewHolder>() {

    /**
     * Stays -1 until the user taps a tab other than the selected one; the starting
     * selectedPosition does not set it.
     */
    var selectedServiceId: Int = -1
        private set

    private var selectedServiceName = "Genel"

    /**
     * This String is the EventBus payload, so subscribers must accept a String event.
     */
    private var GET_SERVICEMAN_CATEGORY_LIST = "GET_SERVICEMAN_CATEGORY_LIST"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_service_tab, parent, false)
        // Consumes clicks on the item root; selection is handled by the tab background
        view.setOnClickListener {}
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvService?.text = serviceList[position]?.serviceName

        if (!isJustShow) {
            if (position == selectedPosition) {
                // This runs on every bind of the selected row, so the preference is written again
                // after each rebind. Line breaks are stripped, so "A\r\nB" is stored as "AB".
                selectedServiceName = (if (serviceList[position] != null) serviceList[position]?.serviceName else null)!!.replace("\r\n", "")
                AppcentApplication.clientPreferences.setCurrentProblem(selectedServiceName)
                holder.tvService?.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.vBottomLine?.background = ContextCompat.getDrawable(context, R.color.colorPrimary)
            } else if (position != selectedPosition) {
                holder.tvService?.setTextColor(ContextCompat.getColor(context, R.color.stack))
                holder.vBottomLine?.background = ContextCompat.getDrawable(context, R.color.stack)
            }
            // The listener is replaced on each bind, so a reused holder acts on the position from
            // its latest bind.
            holder.llserviceTabBg?.setOnClickListener {
                if (position != selectedPosition) {
                    clearSelection()
                    selectedServiceId = serviceList[position]?.serviceId!!
                    selectedPosition = position
                    // Rebinding all rows removes the highlight from the previous tab.
                    notifyDataSetChanged()
                    EventBus.getDefault().post(GET_SERVICEMAN_CATEGORY_LIST)
                }
            }

        }else{
            holder.vBottomLine?.background = ContextCompat.getDrawable(context, R.color.linen)
        }

    }

    override fun getItemCount(): Int {
        return serviceList.size
    }

    /**
     * Highlighting follows selectedPosition, not these flags.
     */
    private fun clearSelection() {
        serviceList.forEach {
            it?.isSelected = false
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvService: TextView? = itemView.findViewById(R.id.tvService)
        var vBottomLine: View? = itemView.findViewById(R.id.vBottomLine)
        var llserviceTabBg: LinearLayout? = itemView.findViewById(R.id.llserviceTabBg)
    }
}
