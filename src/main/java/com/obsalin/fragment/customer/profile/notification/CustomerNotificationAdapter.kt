/*
 * Binds a fixed list of CustomerNotification items to rows showing an image, the category name,
 * the subtitle and an unread highlight. Items with a videoId show that video's YouTube thumbnail,
 * and all others load thumbnailUrl. Row clicks go to one callback stored through onClickListener;
 * because the click lambda reads that field when tapped, the callback can be set before or after
 * rows are bound.
 */
package com.obsalin.fragment.customer.profile.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.model.customer.CustomerNotification
import com.obsalin.utils.ImageHelper.ImageHelper

class CustomerNotificationAdapter(private val dataList: List<CustomerNotification>) :
    RecyclerView.Adapter<CustomerNotificationAdapter.ViewHolder>() {

    /**
     * Stays null until onClickListener is called, and taps before then do nothing.
     */
    private var listener: ((CustomerNotification) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_customer_notification, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemModel = dataList[position]

        // A null or empty videoId counts as no video, so thumbnailUrl is used.
        if (itemModel.videoId.isNullOrEmpty()){
            val imageHelper = ImageHelper()
            imageHelper.loadImageWithFullUrl(itemModel.thumbnailUrl, holder.ivPlaceholder)
        }else{
            // Builds the medium-size mqdefault.jpg thumbnail address from the video id inside the
            // string.
            val url = "http://img.youtube.com/vi/${itemModel.videoId}/mqdefault.jpg"
            val imageHelper = ImageHelper()
            imageHelper.loadImageWithFullUrl(url, holder.ivPlaceholder)
        }

        // Only unread items get the highlight color; read items get back the row's own background.
        if(!itemModel.isRead)
            holder.llBackground.setBackgroundResource(R.color.colorNotification)
        else
            holder.llBackground.background = holder.defaultBackground
        holder.title.text = itemModel.categoryName
        holder.subtitle.text = itemModel.subtitle
        // The item is captured at bind time, so a recycled holder reports the item it was most
        // recently bound to.
        holder.itemView.setOnClickListener {
            listener?.invoke(itemModel)
        }
    }

    fun onClickListener(function: (CustomerNotification) -> Unit) {
        this.listener = function
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPlaceholder : ImageView = itemView.findViewById(R.id.ivPlaceholder)
        val title : TextView = itemView.findViewById(R.id.title)
        val subtitle : TextView = itemView.findViewById(R.id.subtitle)
        val llBackground : LinearLayout = itemView.findViewById(R.id.llBackground)
        /**
         * Saved once when the holder is created, before any bind can change it, so a recycled row
         * that was highlighted as unread can get back the layout's original background.
         */
        val defaultBackground = llBackground.background
    }
}
