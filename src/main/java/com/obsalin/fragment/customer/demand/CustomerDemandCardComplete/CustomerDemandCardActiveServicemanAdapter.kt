/*
 * Shows servicemen as selectable rows, each with a name, last message, profile image and radio
 * button. setData appends items and refreshes the list. Tapping a row stores that serviceman's id
 * in the adapter, reports it through the optional OnSelectServiceman listener, and rebinds every
 * row. Binding compares each row's servicemanId with the stored id to set the radio button and the
 * row opacity.
 */
package com.obsalin.fragment.customer.demand.CustomerDemandCardComplete

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.model.customer.demand.detail.DemandCardActiveServiceman
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools

class CustomerDemandCardActiveServicemanAdapter(val context: Context) :
    RecyclerView.Adapter<CustomerDemandCardActiveServicemanAdapter.ViewHolder>() {
    /**
     * Only ever grows, because setData adds to it and nothing in this adapter removes items.
     */
    private var servicemanList = mutableListOf<DemandCardActiveServiceman>()
    // "-1" means no serviceman has been selected yet
    private var selectesdServicemanId = "-1"
    /**
     * Optional; when it is unset, taps still change the selection but nothing is notified.
     */
    private var onSelectServiceman: OnSelectServiceman? = null

    interface OnSelectServiceman {
        fun selectedServiceman(id:String)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
       val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val tvSubTitle = itemView.findViewById<TextView>(R.id.tvSubTitle)
        val tvDate = itemView.findViewById<TextView>(R.id.tvDate)
        val ivPlaceholder = itemView.findViewById<ImageView>(R.id.ivPlaceholder)
        val rbSelected = itemView.findViewById<RadioButton>(R.id.rbSelected)
    }

    /**
     * Appends rather than replaces, so calling it twice with the same list shows each serviceman
     * twice.
     */
    fun setData(list: List<DemandCardActiveServiceman>) {
        servicemanList.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnSelectedServiceman(listener: OnSelectServiceman){
        onSelectServiceman = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_demand_card_active_serviceman,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        servicemanList[position].let {
            holder.tvTitle?.text = StringTools.capitalizeFirstCharacters(it.firstName.toString()) + " " + StringTools.capitalizeFirstCharacters(it.lastName.toString())
            holder.tvSubTitle?.text = it.lastMessage
            ProfileImageHelper().servicemanCircularImage(it.photoId, holder.ivPlaceholder)

            // Both branches set alpha and the radio button explicitly because recycled holders
            // keep the state of the row they showed before.
            if (selectesdServicemanId == it.servicemanId){
                holder.itemView.alpha = 1.0f

               holder.rbSelected.isChecked = true
            } else {
                // dim the other items only once a selection exists
                if (selectesdServicemanId == "-1") {
                    holder.itemView.alpha = 1.0f
                }else {
                    // For example, once id "7" is chosen, a row for id "3" is drawn at half
                    // opacity and unchecked.
                    holder.itemView.alpha = 0.5f
                }
                holder.rbSelected.isChecked = false
            }

            // Captures the item bound at this position, so tapping an already selected row calls
            // the listener again with the same id.
            holder.itemView.setOnClickListener { _ ->
                selectesdServicemanId = it.servicemanId
                onSelectServiceman?.selectedServiceman(it.servicemanId)
                // Rebinds every row so the previously selected row is unchecked and dimmed.
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount() = servicemanList.size
}
