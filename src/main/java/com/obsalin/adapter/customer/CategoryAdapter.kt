/*
 * Feeds a grid of service-group cards that each show a title and an icon, and reports taps through
 * an OnItemClick callback. setServiceGroup replaces the whole list and redraws every card. Binding
 * picks one of three looks per item: an arrow card for id "-1", a bundled drawable for icon key
 * "hygiene", or a remote image built from the icon key. Every branch resets both icons' visibility
 * because card views are recycled.
 */
package com.obsalin.adapter.customer

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.model.ServiceGroup
import com.obsalin.utils.ImageHelper.ImageHelper
import com.obsalin.utils.Utils

class CategoryAdapter(private var mContext: Context) :
    RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClick is called, and until then taps are silently ignored.
     */
    private var onItemClick: OnItemClick? = null
    /**
     * Sizes icons to one 7.2th of the width from Utils.getWidthHeight, so a width of 1080 gives
     * 150.
     */
    private var iconWidth: Int = (Utils.getWidthHeight(mContext).width / 7.2).toInt()
    private var serviceGroup: List<ServiceGroup> = ArrayList()

    /**
     * Swaps the list reference without copying it, then redraws every card instead of diffing.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setServiceGroup(serviceGroup: List<ServiceGroup>) {
        this.serviceGroup = serviceGroup
        this.notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        val ivBottomIcon: ImageView = itemView.findViewById(R.id.ivBottomIcon)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val myModel = serviceGroup[position]
        holder.tvTitle.text = myModel.serviceGroupName

        // The listener captures this bind's model, so a recycled view always reports its current
        // item.
        holder.itemView.setOnClickListener { onItemClick?.onItemClick(myModel) }

        holder.ivIcon.layoutParams.width = iconWidth

        // An id of "-1" marks an entry that is not a real group: it shows only the arrow icon and
        // returns before any image loading.
        if (myModel.id == "-1") {
            holder.ivIcon.visibility = View.GONE
            holder.ivBottomIcon.visibility = View.VISIBLE
            holder.ivBottomIcon.setImageResource(R.drawable.ic_arrow_right)
            return
        }

        // The "hygiene" key swaps in fresh wrap-content params with pixel margins, which discards
        // the iconWidth set just above.
        if (myModel.iconUrl == "hygiene") {
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(2, 2, 2, 7)
            holder.ivIcon.layoutParams = layoutParams
            holder.ivIcon.visibility = View.VISIBLE
            holder.ivBottomIcon.visibility = View.GONE
            holder.ivIcon.setImageResource(R.drawable.ic_hygiene_koctas_logo)
        } else {
            holder.ivIcon.visibility = View.VISIBLE
            holder.ivBottomIcon.visibility = View.GONE
            val imageHelper = ImageHelper()
            // Any other key is treated as a file name appended to the CDN category path.
            val iconUrl = "https://cdn.images.example/resize/YOUR_RESIZE_KEY/300/0/Category/" + myModel.iconUrl
            imageHelper.loadIconImage(iconUrl, holder.ivIcon)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_service_item_card, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // Both branches return the list size, so an empty list gives 0.
        return if (serviceGroup.isNotEmpty()) serviceGroup.size else 0
    }

    fun setOnItemClick(onItemClick: OnItemClick) {
        this.onItemClick = onItemClick
    }

    interface OnItemClick {
        fun onItemClick(serviceGroup: ServiceGroup)
    }
}
