package com.obsalin.fragment.serviceman.demand.ServicemanRequestFragmentNew

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.hash.HashCategory
import com.obsalin.model.servicemanModel.requestnew.ServicemandDemand
import com.obsalin.model.UserLocation
import com.obsalin.utils.IDataListener
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools
import com.obsalin.view.ImageGridViewer.SquareImageView

/**
 * Rows come from dataList, which is only read here. The selection list belongs to the caller and
 * is changed in place. Long press enters edit mode only when editable is true.
 */
class ServicemanDemandAdapterNew(val context: Context, val dataList: List<ServicemandDemand>, val customerMessagesSelectedList: MutableList<ServicemandDemand> ,private val editable:Boolean = false) :
    RecyclerView.Adapter<ServicemanDemandAdapterNew.ViewHolder>() {

    private var itemClick: ((ServicemandDemand) -> Unit)? = null

    private var selectListener: ((Int) -> Unit)? = null
    private var editListener: ((Boolean) -> Unit)? = null

    private var isEditMode: Boolean = false

    fun onEditListener(function: (Boolean) -> Unit) {
        editListener = function
    }

    fun onSelectListener(function: (Int) -> Unit) {
        selectListener = function
    }

    /**
     * Leaving edit mode empties the shared selection and reports a count of 0 before editListener
     * runs. Entering it keeps the current selection. Every row is rebound so the radio buttons
     * show or hide.
     */
    fun setEditMode(flag: Boolean) {
        isEditMode = flag
        if (!flag) {
            customerMessagesSelectedList.clear()
            selectListener?.invoke(customerMessagesSelectedList.size)
        }
        editListener?.invoke(isEditMode)
        notifyDataSetChanged()
    }

    private fun addSelectedList(item: ServicemandDemand) {
        customerMessagesSelectedList.add(item)
        selectListener?.invoke(customerMessagesSelectedList.size)
    }

    private fun removeSelectedList(item: ServicemandDemand) {
        customerMessagesSelectedList.remove(item)
        selectListener?.invoke(customerMessagesSelectedList.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_list_serviceman_request_new, parent, false)
        return ViewHolder(
            inflate
        )
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val itemModel = dataList[position]

        // This toggle listener is replaced further down whenever the row is bound outside edit
        // mode. It stays active only on rows bound while isEditMode is true.
        holder.itemView.setOnClickListener {
            if (isEditMode) {
                holder.rbSelected.isChecked = !holder.rbSelected.isChecked
                if (holder.rbSelected.isChecked) {
                    addSelectedList(itemModel)
                } else {
                    removeSelectedList(itemModel)
                }
            }
        }

        if (editable) {
            // The row is added before edit mode turns on, so selectListener reports 1 and the
            // rebind that follows shows it checked.
            holder.itemView.setOnLongClickListener {
                if (!isEditMode) {
                    addSelectedList(itemModel)
                    setEditMode(true)
                }
                // Returning false leaves the long press unconsumed.
                return@setOnLongClickListener false
            }
        }

        if (isEditMode) {
            holder.rbSelected.visibility = View.VISIBLE
        } else {
            holder.rbSelected.visibility = View.GONE
        }

        // The checked state is worked out again on every bind because recycled views keep the
        // previous row's state. Matching uses equals, not identity.
        holder.rbSelected.isChecked = customerMessagesSelectedList.find { it == itemModel } != null

        holder.tvServicemanName.text =  "${StringTools.capitalizeFirstCharacters(itemModel.firstName.toString())} ${StringTools.capitalizeFirstCharacters(itemModel.lastName.toString())}"
        /// category name
        ServiceHelper.getServiceNameWithId(context, itemModel.mainCategoryId, itemModel.subCategoryId, object : IDataListener<HashCategory> {
            override fun onDataLoaded(data: HashCategory) {
                holder.tvCategory.text = data.serviceName.toString()
            }

        })
        ServiceHelper.getLocationWithId(context, itemModel.cityId, itemModel.countyId, object : IDataListener<UserLocation> {
            override fun onDataLoaded(demandLocation: UserLocation) {
                holder.tvLastMessage.text =
                    "${StringTools.capitalizeFirstCharacters(demandLocation.countyName.toString())} / ${StringTools.capitalizeFirstCharacters(demandLocation.cityName.toString())}"
            }
        })

        // tvDate is coloured only for these two status ids. For any other status it keeps whatever
        // colour the view already had. updateDate must arrive as the literal labels "Dün" or
        // "Bugün" to get the highlight colour.
        if (itemModel.demandCardServicemanStatusId == "lnH1Ud6xztg=" || itemModel.demandCardServicemanStatusId == "U2tto5SMPfg=") {
            if ((itemModel.updateDate == "Dün") || (itemModel.updateDate == "Bugün")) {
                holder.tvDate.setTextColor(Color.parseColor("#027bff"))
            } else {
                holder.tvDate.setTextColor(Color.parseColor("#9b9b9b"))
            }
        }

        holder.tvDate.text = itemModel.updateDate

        // Status ids not listed here leave tvStatus, tvLastMessage colour and the photo border as
        // they were on the recycled view.
        when (itemModel.demandCardServicemanStatusId) {
            "L2szd8IdI11SlashRep11E=" -> {
                holder.tvStatus?.visibility = View.VISIBLE
                holder.tvStatus?.text = "İptal Edildi"
                holder.tvStatus?.setTextColor(Color.parseColor("#ff3b30"))
                holder.tvLastMessage?.setTextColor(Color.parseColor("#9b9b9b"))
                holder.ivServicemanPhoto.setBackgroundResource(R.drawable.image_circle_border_gray)
            }
            "QHwQ+ob1yeE=" -> {
                holder.tvStatus?.visibility = View.VISIBLE
                holder.tvStatus?.text = "Tamamlandı"
                holder.tvStatus?.setTextColor(Color.parseColor("#7ed321"))
                holder.tvLastMessage?.setTextColor(Color.parseColor("#9b9b9b"))
                holder.ivServicemanPhoto.setBackgroundResource(R.drawable.image_circle_border_gray)
            }
            "lnH1Ud6xztg=" -> {
                holder.tvLastMessage?.setTextColor(Color.parseColor("#027bff"))
                holder.tvStatus?.visibility = View.GONE
                holder.ivServicemanPhoto.setBackgroundResource(R.drawable.image_circle_border_blue)
            }
            "U2tto5SMPfg=" -> {
                holder.tvLastMessage?.setTextColor(Color.parseColor("#027bff"))
                holder.tvStatus?.visibility = View.GONE
                holder.ivServicemanPhoto.setBackgroundResource(R.drawable.image_circle_border_blue)
            }

        }
        ProfileImageHelper().customerCircularImage(itemModel.photoId, holder.ivServicemanPhoto)

        // Counts above 9 are capped, so 12 shows "9+" and 9 shows "9". With zero unread, the
        // "lnH1Ud6xztg=" status still shows a badge of "1".
        if (itemModel.unReadMessageCount > 0) {
            holder.flBadge.visibility = View.VISIBLE
            if (itemModel.unReadMessageCount > 9) {
                holder.tvUnreadMessageCount.text = "9+"
            } else holder.tvUnreadMessageCount.text = itemModel.unReadMessageCount.toString()
        } else {
            if (itemModel.demandCardServicemanStatusId == "lnH1Ud6xztg=") {
                holder.flBadge.visibility = View.VISIBLE
                holder.tvUnreadMessageCount.text = "1"
            } else holder.flBadge.visibility = View.GONE
        }


        // This replaces the toggle listener set above, so taps outside edit mode only open the
        // item.
        if (!isEditMode) {
            holder.itemView.setOnClickListener {
                itemClick?.invoke(itemModel)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rbSelected = itemView.findViewById<RadioButton>(R.id.rbSelected)
        val tvServicemanName = itemView.findViewById<TextView>(R.id.servicemanName)
        val tvCategory = itemView.findViewById<TextView>(R.id.category)
        val tvLastMessage = itemView.findViewById<TextView>(R.id.tvLastMessage)
        val tvDate = itemView.findViewById<TextView>(R.id.date)
        val ivServicemanPhoto = itemView.findViewById<SquareImageView>(R.id.servicemanPhoto)
        val flBadge = itemView.findViewById<FrameLayout>(R.id.flBadge)
        val tvUnreadMessageCount = itemView.findViewById<TextView>(R.id.tvUnreadMessageCount)
        val tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)
    }

    fun onItemClick(function: (ServicemandDemand) -> Unit) {
        itemClick = function
    }
}
