/*
 * Shows a horizontal row of fixed quick-reply texts and hands the tapped text to the single
 * callback set through onItemClick.
 */
package com.obsalin.fragment.serviceman.demand.ServicemanChatFragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.R
import com.obsalin.utils.dpToPx

class ServicemanShortTextAdapter(private val context: Context, private val itemList: List<String>) : RecyclerView.Adapter<ServicemanShortTextAdapter.ViewHolder>() {
    private var listener: ((String) -> Unit)? = null

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_chat_short_text, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Holders are recycled, so the wider 20 dp start margin given to the first chip must be
        // undone at other positions by restoring the params captured when the holder was made.
        if (position == 0) {
            val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(dpToPx(context, 20).toInt(), dpToPx(context, 2).toInt(), dpToPx(context, 2).toInt(), dpToPx(context, 2).toInt())
            holder.shortTextContainer.layoutParams = layoutParams
        } else {
            holder.shortTextContainer.layoutParams = holder.defaultLayoutParams
        }

        holder.tvMessage.text = itemList[position]


        holder.itemView.setOnClickListener({
            listener?.invoke(itemList[position])

        })
    }

    /**
     * A later call replaces the earlier callback; with no callback set, taps do nothing.
     */
    fun onItemClick(function: (message: String) -> Unit) {
        listener = function
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val shortTextContainer: FrameLayout = itemView.findViewById(R.id.shortTextContainer)
        /**
         * Captured from the inflated layout before any bind changes it, so it stays the default
         * that other positions restore.
         */
        val defaultLayoutParams: ViewGroup.LayoutParams = shortTextContainer.layoutParams
        val tvMessage: TextView = itemView.findViewById(R.id.tvMessage)
    }
}
