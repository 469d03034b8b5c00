/*
 * Lists the customer's conversations and switches them between opening and selecting. setEditMode
 * sets isEditMode and rebinds every row. onBindViewHolder then reads isEditMode to show or hide
 * the checkbox and unread badge, and to send a row tap either to the selection toggle or to the
 * item-click listener. onEditListener, onSelectListener and onItemClick each store one callback,
 * and a later call replaces the earlier one.
 */
package com.obsalin.fragment.customer.message

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.customer.demand.message.CustomerMessage
import com.obsalin.model.hash.HashCategory
import com.obsalin.utils.IDataListener
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools

/**
 * The customer's conversations, one row per serviceman and demand. Out of edit mode a tap opens
 * the conversation; in edit mode a tap checks or unchecks the row and fills selectedList, which
 * the caller owns. Both lists are kept by reference.
 */
class CustomerMessagesAdapter(
    private val context: Context,
    private val messageList: MutableList<CustomerMessage>,
    private val selectedList: MutableList<CustomerMessage>
) : RecyclerView.Adapter<CustomerMessagesAdapter.ViewHolder>() {
    /**
     * Starts false, so rows open conversations until setEditMode(true) is called.
     */
    private var isEditMode = false
    private var editListener: ((Boolean) -> Unit)? = null
    private var selectListener: ((Int) -> Unit)? = null
    private var itemClickListener: ((String, String) -> Unit)? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPhoto: ImageView = itemView.findViewById(R.id.ivConversationPhoto)
        val tvName: TextView = itemView.findViewById(R.id.tvConversationName)
        val tvService: TextView = itemView.findViewById(R.id.tvConversationService)
        val tvLastMessage: TextView = itemView.findViewById(R.id.tvConversationLastMessage)
        val tvDate: TextView = itemView.findViewById(R.id.tvConversationDate)
        val tvUnreadCount: TextView = itemView.findViewById(R.id.tvConversationUnread)
        val chkSelect: CheckBox = itemView.findViewById(R.id.chkConversationSelect)
    }

    /**
     * Leaving edit mode drops the selection. The listeners hear the new mode and the new count.
     */
    fun setEditMode(isEdit: Boolean) {
        isEditMode = isEdit
        if (!isEdit) {
            selectedList.clear()
            // Reports 0 so the caller's selection counter matches the list just cleared.
            selectListener?.invoke(0)
        }
        // The edit listener runs after the selection is cleared, so at that point it sees an empty
        // selectedList.
        editListener?.invoke(isEdit)
        // Rebinds all rows so that checkboxes and unread badges follow the new mode.
        notifyDataSetChanged()
    }

    fun onEditListener(listener: (Boolean) -> Unit) {
        editListener = listener
    }

    fun onSelectListener(listener: (count: Int) -> Unit) {
        selectListener = listener
    }

    fun onItemClick(listener: (messageId: String, demandCardId: String) -> Unit) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_customer_messages_conversation, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = messageList[position]
        ProfileImageHelper().servicemanCircularImage(message.photoId, holder.ivPhoto)
        holder.tvName.text = StringTools.capitalizeFirstCharacters(message.firstName) + " " +
                StringTools.capitalizeFirstCharacters(message.lastName)
        // Cleared before the lookup because the name arrives later through onDataLoaded; without
        // this, a reused row would show the previous conversation's service until then.
        holder.tvService.text = ""
        ServiceHelper.getServiceNameWithId(context, message.mainServiceId, message.serviceId, object : IDataListener<HashCategory> {
            override fun onDataLoaded(data: HashCategory) {
                holder.tvService.text = data.serviceName
            }
        })
        holder.tvLastMessage.text = message.lastMessage
        holder.tvDate.text = message.updateDate
        // The badge is hidden in edit mode. Counts above 9 are capped: 12 shows "9+" and 9 shows
        // "9".
        if (message.unReadMessageCount > 0 && !isEditMode) {
            holder.tvUnreadCount.visibility = View.VISIBLE
            holder.tvUnreadCount.text = if (message.unReadMessageCount > 9) "9+" else message.unReadMessageCount.toString()
        } else {
            holder.tvUnreadCount.visibility = View.GONE
        }
        // A blocked serviceman's conversation stays listed but dimmed.
        holder.itemView.alpha = if (message.isBlocked) 0.5f else 1.0f

        holder.chkSelect.visibility = if (isEditMode) View.VISIBLE else View.GONE
        // Checked state is rebuilt from selectedList on every bind, because holders are reused
        // across rows.
        holder.chkSelect.isChecked = selectedList.contains(message)
        // Only itemView handles taps. If the box took its own taps, its check could change without
        // selectedList changing.
        holder.chkSelect.isClickable = false
        holder.itemView.setOnClickListener {
            if (isEditMode) {
                // Toggles membership and reports the new size. Example: tapping rows A and B
                // reports 1, then 2; tapping A again removes it and reports 1.
                if (selectedList.contains(message)) {
                    selectedList.remove(message)
                } else {
                    selectedList.add(message)
                }
                holder.chkSelect.isChecked = selectedList.contains(message)
                selectListener?.invoke(selectedList.size)
            } else {
                // Outside edit mode the tap hands the caller the conversation's id and its demand
                // card id.
                itemClickListener?.invoke(message.id, message.demandCardId)
            }
        }
    }

    override fun getItemCount(): Int = messageList.size
}
