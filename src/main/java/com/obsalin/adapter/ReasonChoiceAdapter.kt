/*
 * Shows a checkbox list of action reasons and keeps the ids of the checked ones in reasonIdList,
 * which callers read as the selection. Each click toggles the reason's id in or out of that list,
 * and the checkbox is then set from the result.
 */
package com.obsalin.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.model.ActionReasonChoice
import com.obsalin.utils.IDataListener

class ReasonChoiceAdapter(
    val context: Context,
    private val messageList: List<ActionReasonChoice>?,
    var dataListener: IDataListener<Boolean>


) : RecyclerView.Adapter<ReasonChoiceAdapter.ViewHolder>() {
    /**
     * Holds the ids of checked reasons. Binding reads this list, so a recycled row shows the right
     * checked state for its new reason.
     */
    val reasonIdList = mutableListOf<String>()

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val chkReason = itemView.findViewById<CheckBox>(R.id.chkReason)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val actionReason = messageList!![position]
        holder.chkReason?.text = actionReason.actionReasonName
        holder.chkReason?.isChecked = reasonIdList.contains(actionReason.id)
        holder.chkReason?.setOnClickListener {
            holder.chkReason.isChecked = addReasonToList(actionReason)
            // Only clicks on the last row notify dataListener, and they pass that row's new
            // checked state.
            if (position == messageList.size - 1) {
                dataListener.onDataLoaded(holder.chkReason.isChecked)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_action_reason_choice, parent, false)
        itemView.setOnClickListener {
        }
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return messageList!!.size
    }

    /**
     * Toggles membership: an absent id is added and true is returned, while a present id is
     * removed and false is returned. The return value is therefore the new checked state.
     */
    private fun addReasonToList(actionReason: ActionReasonChoice): Boolean {
        val exists = reasonIdList.any {
            it == actionReason.id
        }
        if (!exists) {
            reasonIdList.add(actionReason.id)
        } else {
            reasonIdList.remove(actionReason.id)
        }
        return !exists

    }
}
