/*
 * Shows one demand's servicemen as cells, optionally followed by a single add cell. setData
 * replaces the backing list and redraws. getItemViewType picks the cell type by comparing the
 * position with the list size. getItemCount adds the add cell only while canAddServiceman is true.
 * Both kinds of tap go to the one listener stored by setDemandCardServicemanListener; until one is
 * set, taps do nothing.
 */
package com.obsalin.adapter.customer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.model.customer.demand.detail.DemandDetailServiceman
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools

/**
 * The servicemen of one demand card in a horizontal row, followed by an "add serviceman" cell
 * where servicemen can be added ([canAddServiceman]).
 * A serviceman that has not evaluated the demand yet (status "lnH1Ud6xztg=") is dimmed.
 */
class DemandCardServicemanHorizontalAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val servicemanList = mutableListOf<DemandDetailServiceman>()
    private var demandCardServicemanListener: DemandCardServicemanListener? = null
    /**
     * Read only when the RecyclerView counts items, so a change shows after the next notify, such
     * as setData's. With 3 servicemen, false gives 3 cells instead of 4, and no position ever maps
     * to TYPE_ADD_SERVICEMAN.
     */
    var canAddServiceman = true

    interface DemandCardServicemanListener {
        fun addServiceman()
        fun clickItem(demandDetailServiceman: DemandDetailServiceman)
    }

    class ServicemanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPhoto: ImageView = itemView.findViewById(R.id.ivHorizontalServicemanPhoto)
        val tvName: TextView = itemView.findViewById(R.id.tvHorizontalServicemanName)
        val tvUnreadCount: TextView = itemView.findViewById(R.id.tvHorizontalServicemanUnread)
    }

    class AddServicemanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Replaces the list: every detail load passes the demand's whole serviceman list again.
     */
    fun setData(list: List<DemandDetailServiceman>) {
        servicemanList.clear()
        servicemanList.addAll(list)
        notifyDataSetChanged()
    }

    fun setDemandCardServicemanListener(listener: DemandCardServicemanListener) {
        demandCardServicemanListener = listener
    }

    // The add cell is always the last position.
    override fun getItemViewType(position: Int): Int =
        if (position < servicemanList.size) TYPE_SERVICEMAN else TYPE_ADD_SERVICEMAN

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_SERVICEMAN) {
            ServicemanViewHolder(inflater.inflate(R.layout.item_demand_card_serviceman_horizontal, parent, false))
        } else {
            AddServicemanViewHolder(inflater.inflate(R.layout.item_demand_card_serviceman_add, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ServicemanViewHolder) {
            // Indexing is in range here because getItemViewType gives TYPE_SERVICEMAN only for
            // positions below servicemanList.size.
            val serviceman = servicemanList[position]
            ProfileImageHelper().servicemanCircularImage(serviceman.photoId, holder.ivPhoto)
            holder.tvName.text = StringTools.capitalizeFirstCharacters(serviceman.firstName) + " " +
                    StringTools.capitalizeFirstCharacters(serviceman.lastName)
            // Holders are reused, so both branches set visibility; otherwise one serviceman's
            // badge could stay on another's cell. A count of 0 hides it.
            if (serviceman.unReadMessageCount > 0) {
                holder.tvUnreadCount.visibility = View.VISIBLE
                holder.tvUnreadCount.text = serviceman.unReadMessageCount.toString()
            } else {
                holder.tvUnreadCount.visibility = View.GONE
            }
            // Alpha is set on every bind, including 1.0f, so a dimmed holder that is reused for
            // another serviceman is not left faded.
            holder.itemView.alpha = if (serviceman.demandCardStatusId == "lnH1Ud6xztg=") 0.5f else 1.0f
            // The lambda captures this bound serviceman, and each rebind replaces it, so a tap
            // reports the item currently shown.
            holder.itemView.setOnClickListener {
                demandCardServicemanListener?.clickItem(serviceman)
            }
        } else {
            holder.itemView.setOnClickListener {
                demandCardServicemanListener?.addServiceman()
            }
        }
    }

    /**
     * Example: 4 servicemen with canAddServiceman true gives 5 items, and position 4 is the add
     * cell.
     */
    override fun getItemCount(): Int = servicemanList.size + if (canAddServiceman) 1 else 0

    companion object {
        private const val TYPE_SERVICEMAN = 0
        private const val TYPE_ADD_SERVICEMAN = 1
    }
}
