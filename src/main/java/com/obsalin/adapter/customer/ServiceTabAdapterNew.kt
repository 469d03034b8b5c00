/*
 * Shows service groups as selectable tabs and keeps the index of the highlighted one in
 * selectedPosition, which starts at 0. Binding the selected row also saves its name to the client
 * preferences. Tapping a different tab notifies the registered listener, stores the new id and
 * index, rebinds every row and posts GET_SERVICEMAN_CATEGORY_LIST on the default EventBus.
 * setSelectedPosition changes the index and notifies the listener without rebinding, so views
 * change on the next bind.
 */
package com.obsalin.adapter.customer

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.model.ServiceGroup

import org.greenrobot.eventbus.EventBus

class ServiceTabAdapterNew(val mContext: Context) : RecyclerView.Adapter<ServiceTabAdapterNew.ViewHolder>() {
    private var onItemClicked: OnItemClickedListener? = null
    private var serviceList: List<ServiceGroup?> = ArrayList()
    /**
     * Starts at 0, so the first row is highlighted after the first setList.
     */
    private var selectedPosition = 0
    private var selectedServiceId: String? = "-1"
    private var selectedServiceName = "Genel"
    /**
     * Posted as a plain String event, so EventBus delivers it to subscribers of String events.
     */
    private var GET_SERVICEMAN_CATEGORY_LIST = "GET_SERVICEMAN_CATEGORY_LIST"

    fun setList(serviceList: List<ServiceGroup?>) {
        // Stores the caller's list reference, then rebinds every row so the highlight and click
        // handlers match the new data.
        this.serviceList = serviceList
        notifyDataSetChanged()
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        // Fires even if the index is unchanged; the index must be inside serviceList and point to
        // a non-null group, or this throws.
        onItemClicked?.let { it1 -> it1.onItemClicked(serviceList[selectedPosition]!!.id, selectedPosition) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvService?.let { it1 -> it1.text = serviceList[position]?.serviceGroupName }
        if (position == selectedPosition) {
            // Runs on every rebind of the selected row, so the preference is rewritten each time;
            // for example "Boya\r\nBadana" is stored as "BoyaBadana".
            selectedServiceName = serviceList[position]?.serviceGroupName!!.replace("\r\n", "")
            AppcentApplication.clientPreferences.setCurrentProblem(selectedServiceName)
            holder.tvService?.setTextColor(Color.parseColor("#ffffff"))
            holder.llserviceTabBg?.setBackgroundResource(R.drawable.services_selected_bg)

        } else if (position != selectedPosition) {
            holder.tvService?.setTextColor(Color.parseColor("#000000"))
            holder.llserviceTabBg?.setBackgroundResource(R.drawable.services_bg)
        }


        holder.itemView?.let {
            // The click handler keeps the position from bind time; the notifyDataSetChanged after
            // each selection or setList rebinds all rows and refreshes that value.
            holder.itemView.setOnClickListener {
                // A tap on the tab that is already selected does nothing, so no repeat callback or
                // event is sent.
                if (position != selectedPosition) {
                    // The listener runs before selectedId and selectedPosition are updated, so
                    // inside the callback the adapter still holds the old selection.
                    onItemClicked?.let { it1 -> it1.onItemClicked(serviceList[position]!!.id, position) }
                    selectedServiceId = serviceList[position]!!.id
                    selectedPosition = position
                    notifyDataSetChanged()
                    EventBus.getDefault().post(GET_SERVICEMAN_CATEGORY_LIST)
                }
            }
        }

    }

    fun setOnClick(onClick: OnItemClickedListener) {
        onItemClicked = onClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_serviceman_guide_services, parent, false)
        // This no-op listener is replaced by the one set in onBindViewHolder.
        view.setOnClickListener {
            //do nothing
        }
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return serviceList.size
    }

    interface OnItemClickedListener {
        fun onItemClicked(id: String?, position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvService: TextView? = itemView.findViewById(R.id.tvService)
        var llserviceTabBg: LinearLayout? = itemView.findViewById(R.id.llserviceTabBg)
    }
}
