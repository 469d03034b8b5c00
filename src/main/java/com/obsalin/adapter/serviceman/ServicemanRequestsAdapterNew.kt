/*
 * Shows a list of service requests in a RecyclerView, with one placeholder row when the list is
 * empty. Each request row is a swipeable cell whose status id picks its label, icon, rating stars
 * and visible action buttons. Taps go to an IOnClickListener, and edit-mode changes go to an
 * IOnEditModeListener. Edit mode is adapter-wide state: setEditMode flips it and rebinds every
 * row, and row taps then toggle request ids in a shared selection list instead of firing actions.
 * Only one swipe cell is tracked as open at a time, through the shared openCell field.
 */
package com.obsalin.adapter.serviceman

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.obsalin.R
import com.obsalin.model.ServicemanReq
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools
import com.obsalin.utils.Utils

class ServicemanRequestsAdapterNew(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for the rows; setList replaces its contents rather than the reference, so the
     * adapter keeps owning its own copy.
     */
    private var servicemanReqList = mutableListOf<ServicemanReq>()
    /**
     * Ids of requests ticked in edit mode; setEditMode clears it and addOrRemoveCustomerId toggles
     * entries in it.
     */
    private var removedReqIdList = mutableListOf<Int>()
    private var onEditModeListener: IOnEditModeListener? = null
    /**
     * Stays true until the first setList call, and while true the empty placeholder row is hidden.
     */
    private var isFirst = true
    /**
     * The swipe cell last opened by a long click or swipe start, so it can be closed when another
     * cell opens.
     */
    private var openCell: SwipeLayout? = null
    private var onClick: IOnClickListener? = null
    private var isEditMode: Boolean = false
    /**
     * Picks which of the two empty-list messages the placeholder row shows.
     */
    private var isDoneRequests: Boolean = true

    companion object {
        private const val TYPE_EMPTY = 0
        private var TYPE_SERVICEMAN_REQUEST = 1
    }

    /**
     * Replaces all rows and leaves edit mode, reporting 0 to the edit-mode listener before the
     * full redraw.
     */
    fun setList(servicemanReqList: List<ServicemanReq>) {
        isFirst = false

        this.servicemanReqList.clear()
        this.servicemanReqList.addAll(servicemanReqList)

        isEditMode = false
        onEditModeListener?.onIsEditMode(0)
        notifyDataSetChanged()
    }

    /**
     * Position must be a valid index, or removeAt throws; the range notify makes later rows rebind
     * so their click lambdas capture the shifted positions.
     */
    fun removeItem(position: Int) {
        this.servicemanReqList.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, this.servicemanReqList.size)
    }

    /**
     * Changes the status in place; the rebind reruns setStatus and setRatingScore, so the row's
     * label and buttons follow the new id.
     */
    fun updateItemstatus(position: Int, statusId: Int) {
        this.servicemanReqList[position].statusId = statusId
        notifyItemChanged(position)
        notifyItemRangeChanged(position, this.servicemanReqList.size)
    }

    /**
     * Returns the adapter's own selection list, not a copy, so later toggles are visible through
     * the returned reference.
     */
    fun getRemoveReqIdList(): List<Int>
    {
        return removedReqIdList
    }

    fun isDoneRequests(isDoneRequests: Boolean){
        this.isDoneRequests = isDoneRequests
    }

    /**
     * Clears any selection and rebinds every row so each holder reapplies its margin and checkbox
     * state; the listener gets 1 when entering edit mode and 0 when leaving.
     */
    fun setEditMode(editMode: Boolean) {
        isEditMode = editMode
        removedReqIdList.clear()
        notifyDataSetChanged()
        if (editMode)
            onEditModeListener?.onIsEditMode(1)
        else
            onEditModeListener?.onIsEditMode(0)
    }

    fun setOnModeListener(onEditModeListener: IOnEditModeListener) {
        this.onEditModeListener = onEditModeListener
    }

    /**
     * Toggles an id in the selection and returns whether it was already selected. Example: id 12
     * absent means it is added, the listener gets 2 and false is returned; a second call removes
     * it, the list is empty, so the listener gets 1 and true is returned.
     */
    internal fun addOrRemoveCustomerId(selectedReqId: Int): Boolean {
        val isRemoved = removedReqIdList.contains(selectedReqId)

        if (isRemoved)
            removedReqIdList.remove(selectedReqId)
        else
            removedReqIdList.add(selectedReqId)

        if(removedReqIdList.size > 0)
            onEditModeListener?.onIsEditMode(2)
        else
            onEditModeListener?.onIsEditMode(1)

        return isRemoved
    }

    /**
     * The type depends only on whether the list is empty, not on position, so an empty list gives
     * a single TYPE_EMPTY row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (servicemanReqList.size == 0) {
            TYPE_EMPTY
        } else {
            TYPE_SERVICEMAN_REQUEST
        }
    }

    /**
     * Reports one row for an empty list so the placeholder can be shown; otherwise one row per
     * request.
     */
    override fun getItemCount(): Int {
        return if (servicemanReqList.size > 0)
            servicemanReqList.size
        else
            1
    }

    /**
     * Inflates the empty layout or the request row layout based on the type from getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null

        when (viewType) {
            TYPE_EMPTY -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.empty_list_view, parent, false)

                viewHolder = EmptyViewHolder(view)
            }

            TYPE_SERVICEMAN_REQUEST -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_serviceman_request_new, parent, false)

                viewHolder = ServicemanRequestViewHolder(view)
            }
        }

        return viewHolder!!
    }

    /**
     * Dispatches on the holder's own view type, so the cast always matches the holder built in
     * onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_EMPTY -> {
                holder as EmptyViewHolder
                holder.showEmptyView()
            }

            TYPE_SERVICEMAN_REQUEST -> {
                holder as ServicemanRequestViewHolder
                holder.showView(servicemanReqList[position], position)
            }
        }
    }

    /**
     * Row holder whose bind applies status, rating and edit-mode visuals in a fixed order, with
     * later steps overriding earlier ones.
     */
    inner class ServicemanRequestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var slContainer = itemView.findViewById<SwipeLayout>(R.id.slContainer)
        var llView = itemView.findViewById<LinearLayout>(R.id.llView)
        var llContainer = itemView.findViewById<LinearLayout>(R.id.llContainer)
        var tvNameSurname = itemView.findViewById<TextView>(R.id.tvNameSurname)
        var ivCertificated = itemView.findViewById<ImageView>(R.id.ivCertificated)
        var tvCityName = itemView.findViewById<TextView>(R.id.tvCityName)
        var tvRequestDescription = itemView.findViewById<TextView>(R.id.tvRequestDescription)
        var tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)
        var ivStatus = itemView.findViewById<ImageView>(R.id.ivStatus)
        var llRatingScore = itemView.findViewById<LinearLayout>(R.id.llRatingScore)
        var tvRatingText = itemView.findViewById<TextView>(R.id.tvRatingText)
        var rlDone = itemView.findViewById<RelativeLayout>(R.id.rlDone)
        var rlCancel = itemView.findViewById<RelativeLayout>(R.id.rlCancel)
        var rlNotInterested = itemView.findViewById<RelativeLayout>(R.id.rlNotInterested)
        var rlAccep = itemView.findViewById<RelativeLayout>(R.id.rlAccep)
        var rlRemove = itemView.findViewById<RelativeLayout>(R.id.rlRemove)
        var ivPhoto = itemView.findViewById<ImageView>(R.id.ivPhoto)
        var chkEdit = itemView.findViewById<CheckBox>(R.id.chkEdit)
        var tvUnreadMessageCount = itemView.findViewById<TextView>(R.id.tvUnreadMessageCount)
        var flBadge = itemView.findViewById<FrameLayout>(R.id.flBadge)

        /**
         * Sets the label, colour and icon for status ids 1 to 4 and picks which action buttons are
         * visible. Both rating views are hidden here first, so setRatingScore can reveal one
         * later. Status 1 shows accept and not-interested, 2 shows cancel, 3 and 4 show remove;
         * other ids leave the recycled views unchanged.
         */
        private fun setStatus(statusId: Int) {
            when (statusId) {
                1 -> {
                    tvStatus?.setTextColor(Color.parseColor("#717171"))
                    tvStatus?.text = "Beklemede"
                    ivStatus?.setImageResource(R.drawable.ic_waiting)
                    llRatingScore.visibility = View.GONE
                    tvRatingText.visibility = View.GONE
                    rlAccep?.visibility = View.VISIBLE
                    rlRemove?.visibility = View.GONE
                    rlDone?.visibility = View.GONE
                    rlCancel?.visibility = View.GONE
                    rlNotInterested?.visibility = View.VISIBLE
                }
                2 -> {
                    tvStatus?.setTextColor(Color.parseColor("#7ed321"))
                    tvStatus?.text = "Aktif"
                    ivStatus?.setImageResource(R.drawable.ic_active)
                    llRatingScore.visibility = View.GONE
                    tvRatingText.visibility = View.GONE
                    rlAccep?.visibility = View.GONE
                    rlRemove?.visibility = View.GONE
                    rlDone?.visibility = View.GONE
                    rlCancel?.visibility = View.VISIBLE
                    rlNotInterested?.visibility = View.GONE
                }
                3 -> {
                    tvStatus?.setTextColor(Color.parseColor("#d0021b"))
                    tvStatus?.text = "İptal Edildi"
                    ivStatus?.setImageResource(R.drawable.ic_close_red)
                    llRatingScore.visibility = View.GONE
                    tvRatingText.visibility = View.GONE
                    rlAccep?.visibility = View.GONE
                    rlRemove?.visibility = View.VISIBLE
                    rlDone?.visibility = View.GONE
                    rlCancel?.visibility = View.GONE
                    rlNotInterested?.visibility = View.GONE
                }
                4 -> {
                    tvStatus?.setTextColor(Color.parseColor("#7ed321"))
                    tvStatus?.text = "Tamamlandı"
                    ivStatus?.setImageResource(R.drawable.ic_check_green)
                    llRatingScore.visibility = View.GONE
                    tvRatingText.visibility = View.GONE
                    rlAccep?.visibility = View.GONE
                    rlRemove?.visibility = View.VISIBLE
                    rlDone?.visibility = View.GONE
                    rlCancel?.visibility = View.GONE
                    rlNotInterested?.visibility = View.GONE
                }
            }
        }

        /**
         * Acts only for status 4, after setStatus has hidden both rating views. A positive score
         * draws five stars, filled for indexes below the score. Example: score 3 fills indexes 0
         * to 2 and leaves 3 and 4 plain, and a score of 7 fills all five. A score of 0 or less
         * shows the text view instead.
         */
        private fun setRatingScore(servicemanRatingScore: Int, statusId: Int) {
            if (statusId == 4) {
                if (servicemanRatingScore > 0) {
                    llRatingScore?.visibility = View.VISIBLE
                    tvRatingText?.visibility = View.GONE
                    // Clears stars added by an earlier bind of this recycled row, so they do not
                    // pile up.
                    llRatingScore?.removeAllViews()
                    for (i in 0..4) {
                        if (i <= servicemanRatingScore - 1 && servicemanRatingScore != 0) {
                            val imgSelectedStar = ImageView(context)
                            imgSelectedStar.adjustViewBounds = true
                            imgSelectedStar.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_blue_star_selected
                                )
                            )
                            llRatingScore?.addView(imgSelectedStar)
                        } else {
                            val imgSelectedStar = ImageView(context)
                            imgSelectedStar.adjustViewBounds = true
                            imgSelectedStar.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_blue_star
                                )
                            )
                            llRatingScore?.addView(imgSelectedStar)
                        }
                    }
                } else
                    tvRatingText.visibility = View.VISIBLE
            }
        }

        /**
         * Hides the badge at 0, shows the exact count from 1 to 9 and caps larger counts. Example:
         * 5 shows "5" and 12 shows "9+"; a negative count also takes the middle branch and is
         * shown as is.
         */
        private fun setBadge(badgeCount: Int) {
            if (badgeCount == 0)
                flBadge?.visibility = View.GONE
            else if (badgeCount < 10) {
                flBadge?.visibility = View.VISIBLE
                tvUnreadMessageCount?.text = badgeCount.toString()
            } else {
                flBadge?.visibility = View.VISIBLE
                tvUnreadMessageCount?.text = "9+"
            }
        }

        /**
         * Runs after setStatus in showView, so in edit mode it overrides the status-based buttons
         * and hides all five actions. Leaving edit mode only resets the margin and the checkbox,
         * because setStatus has already set the buttons for the current bind.
         */
        private fun isEditMode(editMode: Boolean) {
            if (editMode) {
                var layoutParams =
                    llView.layoutParams as ViewGroup.MarginLayoutParams

                // Gives the content a negative right margin of 40 dp while edit mode is on; the
                // other branch resets it to zero.
                layoutParams.setMargins(0, 0, Utils.dpToPx(context, -40), 0)
                llView.layoutParams = layoutParams

                chkEdit?.visibility = View.VISIBLE
                rlAccep?.visibility = View.GONE
                rlRemove?.visibility = View.GONE
                rlDone?.visibility = View.GONE
                rlCancel?.visibility = View.GONE
                rlNotInterested?.visibility = View.GONE

            } else {
                var layoutParams =
                    llView.layoutParams as ViewGroup.MarginLayoutParams;

                layoutParams.setMargins(0, 0, 0, 0);
                llView.layoutParams = layoutParams

                chkEdit?.visibility = View.GONE
            }
        }


        /**
         * Binds one request into a recycled row: it sets texts, image, badge, status and rating,
         * then rewires all click and swipe handlers, then applies edit mode and the checkbox
         * state.
         */
        fun showView(servicemanReq: ServicemanReq, pos: Int) {
            // Reset first because the holder is reused; it stays unchecked unless the selection
            // check at the end marks it.
            chkEdit.isChecked = false

            tvNameSurname?.text =
                StringTools.capitalizeFirstCharacters(servicemanReq.customerFirstName + " " + servicemanReq.customerLastName)

            // Removes CRLF pairs from the description, bolds it and appends the update date in
            // plain text.
            tvRequestDescription?.text =
                Html.fromHtml("<b>" + servicemanReq.requestDescription.replace("\r\n","") + "</b> " + servicemanReq.updateDate)

            tvCityName.text =
                StringTools.capitalizeFirstCharacters(servicemanReq.requestAddress.toString())


            ProfileImageHelper().customerRoundedImage(servicemanReq.photoId.toString(), ivPhoto)

            setBadge(servicemanReq.unReadMessageCount)

            setStatus(servicemanReq.statusId)

            setRatingScore(servicemanReq.servicemanRatingScore, servicemanReq.statusId)

            // Each handler captures this bind's request and pos, so it is replaced on every bind
            // to keep the position current.
            rlNotInterested?.setOnClickListener {
                onClick?.onNotInterested(servicemanReq, pos)
            }

            rlRemove?.setOnClickListener {
                onClick?.onRemove(servicemanReq, pos)
            }

            rlDone?.setOnClickListener {
                onClick?.onDone(servicemanReq, pos)
            }

            rlAccep?.setOnClickListener {
                onClick?.onAccep(servicemanReq, pos)
            }

            rlCancel?.setOnClickListener {
                onClick?.onCancel(servicemanReq, pos)
            }

            // In edit mode a tap toggles selection, and the checkbox shows the inverse of the
            // returned "was removed" flag. Outside edit mode, status 1 rows go to onAccep and all
            // other statuses go to onClick.
            llView?.setOnClickListener {
                if (isEditMode) {
                    val isRemoved = addOrRemoveCustomerId(servicemanReq.id)
                    chkEdit.isChecked = !isRemoved
                } else {
                    if (servicemanReq.statusId != 1)
                        onClick?.onClick(servicemanReq, pos)
                    else
                        onClick?.onAccep(servicemanReq, pos)
                }

            }

            // A long press closes whichever cell was open before and opens this one, keeping at
            // most one tracked open cell.
            llView.setOnLongClickListener {
                openCell?.close(true, true)
                openCell = slContainer
                slContainer.open(true, true)
                true
            }

            // Clears the listener added by an earlier bind of this recycled cell, since a new one
            // is added on each bind.
            slContainer.removeAllSwipeListener()
            slContainer.addSwipeListener(object : SwipeLayout.SwipeListener {
                // When a swipe starts on this cell, closes the previously tracked cell if it
                // differs, then tracks this one.
                override fun onStartOpen(layout: SwipeLayout) {
                    if (openCell != null && openCell != slContainer)
                        openCell?.close(true, true)

                    openCell = slContainer
                }

                override fun onOpen(layout: SwipeLayout) {
                }

                override fun onStartClose(layout: SwipeLayout) {
                }

                override fun onClose(layout: SwipeLayout) {
                }

                override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {
                }

                override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {

                }
            })

            isEditMode(isEditMode)

            // Marks the checkbox only when something is selected; otherwise it stays unchecked
            // from the reset at the start of the bind.
            if(removedReqIdList.isNotEmpty())
                chkEdit?.isChecked = removedReqIdList.contains(servicemanReq.id)
        }
    }

    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivEmpty = itemView.findViewById<ImageView>(R.id.ivEmpty)
        private val tvEmpty = itemView.findViewById<TextView>(R.id.tvEmpty)
        private val flEmptyButton = itemView.findViewById<FrameLayout>(R.id.flEmptyButton)
        private val tvEmptyButton = itemView.findViewById<TextView>(R.id.tvEmptyButton)

        /**
         * Hidden before the first setList so no empty message flashes before data arrives; the
         * text depends on isDoneRequests and the button is always hidden.
         */
        fun showEmptyView() {
            if (isFirst)
                itemView.visibility = View.GONE
            else
                itemView.visibility = View.VISIBLE

            if(isDoneRequests)
                tvEmpty.text = "Kapanan talebiniz bulunmamaktadır."
            else
                tvEmpty.text = "Gelen talebiniz bulunmamaktadır."
            flEmptyButton.visibility = View.GONE
        }
    }

    /**
     * Receives 0 from setList and from leaving edit mode, 1 in edit mode with nothing selected and
     * 2 with at least one selection.
     */
    interface IOnEditModeListener {
        fun onIsEditMode(editMode: Int)
    }

    /**
     * Row action callbacks; each gets the request and the position captured when the row was last
     * bound.
     */
    interface IOnClickListener {
        fun onClick(servicemanReq: ServicemanReq, position: Int)
        fun onRemove(servicemanReq: ServicemanReq, position: Int)
        fun onDone(servicemanReq: ServicemanReq, position: Int)
        fun onCancel(servicemanReq: ServicemanReq, position: Int)
        fun onAccep(servicemanReq: ServicemanReq, position: Int)
        fun onNotInterested(servicemanReq: ServicemanReq, position: Int)
    }

    fun setOnClick(onClick: IOnClickListener) {
        this.onClick = onClick
    }
}
