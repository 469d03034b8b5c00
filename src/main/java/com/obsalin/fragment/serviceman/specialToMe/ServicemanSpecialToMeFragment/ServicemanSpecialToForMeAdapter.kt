package com.obsalin.fragment.serviceman.specialToMe.ServicemanSpecialToMeFragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.model.servicemanModel.specialforme.Content
import com.obsalin.utils.ImageHelper.ImageHelper

/**
 * Lists special-to-me items. Clicks go to the callback set through onClickListener.
 */
class ServicemanSpecialToForMeAdapter(
    val context: Context, private val dataList: List<Content>
) : RecyclerView.Adapter<ServicemanSpecialToForMeAdapter.ViewHolder>() {

    private var listener: ((Content) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_special_to_me, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemModel = dataList[position]
        // A non-empty videoId uses the YouTube thumbnail. Otherwise photoId is loaded.
        if (!itemModel.videoId.isNullOrEmpty()) {
            val videoImageUrl = "https://img.youtube.com/vi/${itemModel.videoId}/maxresdefault.jpg"
            ImageHelper().loadYoutubeImageWithFullUrl(videoImageUrl, holder.ivPlaceholder)
        } else {
            ImageHelper().loadSpecialtoMeImage(itemModel.photoId, holder.ivPlaceholder)
        }

        holder.title.let {
            it.text = itemModel.mainTitle
        }

        holder.subtitle.let {
            it.text = itemModel.subTitle
        }

        // Only unread items get the notification background. Read items get back the row's own
        // background.
        if (!itemModel.isRead) {
            holder.llBackground.setBackgroundResource(R.color.colorNotification)
        } else {
            holder.llBackground.background = holder.defaultBackground
        }

        // The listener is read at click time, so one set after binding still works. With no
        // listener set, clicks are ignored.
        holder.itemView.setOnClickListener {
            listener?.invoke(itemModel)
        }
    }

    fun onClickListener(function: (Content) -> Unit) {
        listener = function
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPlaceholder = itemView.findViewById<ImageView>(R.id.ivPlaceholder)
        val title = itemView.findViewById<TextView>(R.id.title)
        val subtitle = itemView.findViewById<TextView>(R.id.subtitle)
        val llBackground = itemView.findViewById<LinearLayout>(R.id.llBackground)
        val defaultBackground = llBackground.background
    }
}
