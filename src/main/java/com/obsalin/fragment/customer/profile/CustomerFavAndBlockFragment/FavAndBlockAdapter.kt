/*
 * Shows a list of serviceman entries that are either favourites or blocked, as chosen by isFav,
 * and shows a single empty-state row when nothing is visible. setData loads the full list into
 * mData and makes it the visible list. The Filter narrows mData by full name into mDataFilter and
 * records isSearch, so the empty row can tell a search miss from an empty list. Each row binds
 * profile details and a five-star rating, and switches between swipe-to-remove and a checkbox edit
 * mode. Clicks are reported through OnClickListener, and openCell tracks the open swipe row so
 * that opening another row closes it.
 */
package com.obsalin.fragment.customer.profile.CustomerFavAndBlockFragment

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.obsalin.R
import com.obsalin.model.FavBlockResultItem
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools
import com.obsalin.utils.Utils

import java.text.ParseException
import java.util.Locale

/**
 * context is used to build star ImageViews and to convert dp for the edit-mode margin; isFav picks
 * which remove button and which empty message appear.
 */
class FavAndBlockAdapter(private val context: Context, val isFav: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Full unfiltered list; filtering always reads from here, never from mDataFilter.
     */
    private val mData: MutableList<FavBlockResultItem> = mutableListOf()
    /**
     * The visible list; adapter positions index into it, and its emptiness decides the view type.
     */
    private var mDataFilter: List<FavBlockResultItem> = mutableListOf()
    private var onClickListener: OnClickListener? = null
    /**
     * Set by performFiltering and read only by the empty row to choose its message.
     */
    private var isSearch: Boolean = false
    private var isEditMode: Boolean = false
    /**
     * The last SwipeLayout opened by swipe or long press, shared by all rows so one row can close
     * another.
     */
    var openCell: SwipeLayout? = null

    /**
     * Rebinds every row so that margins, checkbox and remove buttons all switch together.
     */
    fun setEditMode(editMode: Boolean) {
        isEditMode = editMode
        notifyDataSetChanged()
    }

    fun setData(data: List<FavBlockResultItem>) {
        mData.clear()
        mData.addAll(data)
        // mDataFilter now refers to the same list object as mData rather than a copy.
        mDataFilter = mData
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on emptiness, not on position, so with zero items the single row
        // from getItemCount is TYPE_EMPTY.
        if (mDataFilter.size == 0) {
            return TYPE_EMPTY
        } else {
            return TYPE_DEFAULT
        }
    }

    // An empty list still shows one row holding the empty-state message
    override fun getItemCount(): Int {
        return if (mDataFilter.size > 0) {
            mDataFilter.size
        } else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_EMPTY) {
            val emptyView = LayoutInflater.from(parent.context)
                .inflate(R.layout.empty_list_view, parent, false)
            return EmptyViewHolder(emptyView)
        } else if (viewType == TYPE_DEFAULT) {
            val servicemanView =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_fav_block_serviceman, parent, false)
            return DefaultViewHolder(servicemanView)
        } else {
            throw NullPointerException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Branches on the holder's own type so that each cast matches the holder that
        // onCreateViewHolder built.
        when (holder.itemViewType) {
            TYPE_EMPTY -> {
                (holder as EmptyViewHolder).showEmptyView()
            }
            TYPE_DEFAULT -> {
                (holder as DefaultViewHolder).showDefaultView(mDataFilter[position])
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                // The query and the names are lowercased with the same default locale, so case is
                // ignored consistently.
                val charString = charSequence.toString().lowercase(Locale.getDefault())
                val result: List<FavBlockResultItem>
                // An empty query restores the full list and clears isSearch, so the empty row
                // shows the regular message again.
                if (charString.isEmpty()) {
                    isSearch = false
                    result = mData
                } else {
                    isSearch = true
                    val filteredList = mutableListOf<FavBlockResultItem>()
                    for (row in mData) {
                        // Matches against first and last name joined by one space, so a query can
                        // span both parts. For example, "ab" and "cd" give "ab cd", which contains
                        // "b c".
                        if ("${row.firstName!!.lowercase(Locale.getDefault())} ${row.lastName!!.lowercase(Locale.getDefault())}".contains(
                                charString.lowercase(Locale.getDefault()))) {
                            filteredList.add(row)
                        }
                    }
                    result = filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = result
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence,
                filterResults: FilterResults) {
                // Runs after performFiltering and swaps the visible list, then redraws every row,
                // including the empty row if nothing matched.
                mDataFilter = filterResults.values as ArrayList<FavBlockResultItem>
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        private const val TYPE_EMPTY = 0
        private var TYPE_DEFAULT = 1
    }

    fun setOnClickListener(listener: OnClickListener) {
        this.onClickListener = listener
    }

    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvEmpty = itemView.findViewById(R.id.tvEmpty) as TextView

        /**
         * A search miss takes priority; otherwise the message depends on whether this is the
         * favourites list or the blocked list.
         */
        fun showEmptyView() {
            if (isSearch) {
                tvEmpty.text = "Aranılan usta bulunamadı"
            } else {
                if (isFav) {
                    tvEmpty.text = "Henüz hiç bir ustayı favorilerinize eklemediniz."
                } else {
                    tvEmpty.text = "Henüz hiç bir ustayı engellemediniz."
                }
            }
        }

    }

    inner class DefaultViewHolder internal constructor(mView: View) :
        RecyclerView.ViewHolder(mView) {
        var slContainer: SwipeLayout = mView.findViewById(R.id.slContainer)
        var llView: LinearLayout = mView.findViewById(R.id.llView)
        var llContainer: LinearLayout? = mView.findViewById(R.id.llContainer)
        var tvNameSurname: TextView? = mView.findViewById(R.id.tvNameSurname)
        var ivCertificated: ImageView = mView.findViewById(R.id.ivCertificated)
        var tvLastLogin: TextView? = mView.findViewById(R.id.tvLastLogin)
        var tvCompletedRequestCount: TextView? = mView.findViewById(R.id.tvCompletedRequestCount)
        var llRatingScore: LinearLayout? = mView.findViewById(R.id.llRatingScore)
        var tvRatingScore: TextView = mView.findViewById(R.id.tvRatingScore)
        var rlRemoveFav: RelativeLayout = mView.findViewById(R.id.rlRemoveFav)
        var rlRemoveBlock: RelativeLayout = mView.findViewById(R.id.rlRemoveBlock)
        var chkDelete: CheckBox = mView.findViewById(R.id.chkDelete)
        var ivPhoto: ImageView = mView.findViewById(R.id.ivPhoto)

        /**
         * Holders are recycled, so every branch sets both states of each view instead of relying
         * on the layout defaults.
         */
        fun showDefaultView(itemModel: FavBlockResultItem) {
            tvNameSurname?.text = StringTools.capitalizeFirstCharacters(
                itemModel.firstName + " " + itemModel.lastName)
            if (itemModel.haveCertificate == 1) {
                ivCertificated.setImageResource(R.drawable.ic_rosette)
            } else {
                ivCertificated.setImageDrawable(null)
            }

            ProfileImageHelper().servicemanRoundedImage(itemModel.photoId, ivPhoto)

            tvCompletedRequestCount?.text =
                Html.fromHtml("Tamamlanan İş: " + "<b>" + itemModel.completedRequestCount + "</b>")

            // INVISIBLE rather than GONE keeps the row's space when there is no last login.
            if (itemModel.lastLogin != null && itemModel.lastLogin!!.isNotEmpty()) {
                tvLastLogin?.visibility = View.VISIBLE
                try {
                    tvLastLogin?.text =
                        Html.fromHtml("Son Görülme: " + "<b>" + itemModel.lastLogin + "</b>")

                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            } else {
                tvLastLogin?.visibility = View.INVISIBLE
            }
            // The numeric score is hidden for zero or negative scores, but the five stars below
            // are always drawn.
            if (itemModel.ratingScoreDecimal > 0) {
                tvRatingScore.visibility = View.VISIBLE
                tvRatingScore.text = itemModel.ratingScoreDecimal.toString()
            } else {
                tvRatingScore.visibility = View.GONE
            }
            // Stars are rebuilt on every bind; clearing first stops a recycled row from piling up
            // more than five.
            llRatingScore?.removeAllViews()
            for (i in 0..4) {
                // toInt truncates, so 3.7 gives 3: positions 0 to 2 get orange stars and 3 to 4
                // get gray stars.
                if (i <= itemModel.ratingScoreDecimal.toInt() - 1 && itemModel.ratingScoreDecimal.toInt() != 0) {
                    val imageView = ImageView(context)
                    imageView.adjustViewBounds = true
                    imageView.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_orange_star))
                    llRatingScore?.addView(imageView)
                } else {
                    val imageView = ImageView(context)
                    imageView.adjustViewBounds = true
                    imageView.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_gray_star))
                    llRatingScore?.addView(imageView)
                }
            }
            if (isFav) {
                rlRemoveFav?.visibility = View.VISIBLE
                rlRemoveBlock?.visibility = View.GONE
            } else {
                rlRemoveFav?.visibility = View.GONE
                rlRemoveBlock?.visibility = View.VISIBLE
            }
            // Edit mode pulls llView by a -40dp right margin, shows the checkbox with the model's
            // selection and hides both remove buttons, overriding the isFav choice above.
            if (isEditMode) {
                val params = llView.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(0, 0, Utils.dpToPx(context, -40), 0)
                llView.layoutParams = params

                chkDelete?.visibility = View.VISIBLE
                chkDelete.isChecked = itemModel.isSelected
                rlRemoveBlock?.visibility = View.GONE
                rlRemoveFav?.visibility = View.GONE
            } else {
                val params = llView.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(0, 0, 0, 0)
                llView.layoutParams = params
                chkDelete?.visibility = View.GONE
            }
            // In edit mode, selection changes only when the listener returns true; with no
            // listener, the null comparison is false and nothing toggles.
            llView?.setOnClickListener {
                if (isEditMode) {
                    if (itemModel.isSelected) {
                        if (onClickListener?.onItemUnCheckedClick(itemModel) == true) {
                            itemModel.isSelected = false
                            chkDelete.isChecked = false
                        }
                    } else {
                        if (onClickListener?.onItemCheckedClick(itemModel) == true) {
                            itemModel.isSelected = true
                            chkDelete.isChecked = true
                        }
                    }
                } else {
                    onClickListener?.onItemClick(itemModel)
                }
            }
            // A long press closes any previously open row, opens this one, and returns true to
            // consume the event.
            llView.setOnLongClickListener {
                if (openCell != null) {
                    openCell!!.close(true, true)
                }
                openCell = slContainer
                slContainer.open(true, true)
                true
            }

            // Listeners are cleared before adding, because a recycled holder would otherwise keep
            // swipe listeners from earlier binds.
            slContainer.removeAllSwipeListener()
            slContainer.addSwipeListener(object : SwipeLayout.SwipeListener {
                override fun onStartClose(layout: SwipeLayout) {

                }

                override fun onClose(layout: SwipeLayout) {

                }

                override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {

                }

                // Closes the previously open row only if it is a different layout, then records
                // this row as the open one.
                override fun onStartOpen(layout: SwipeLayout) {
                    if (openCell != null && openCell != slContainer) {
                        openCell!!.close(true, true)
                    }
                    openCell = slContainer
                }

                override fun onOpen(layout: SwipeLayout) {

                }

                override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {

                }
            })

            // Both remove buttons call the same callback; isFav and edit mode decide which button
            // is visible.
            rlRemoveBlock.setOnClickListener {
                onClickListener?.onItemRemoveClick(itemModel)
            }
            rlRemoveFav.setOnClickListener {
                onClickListener?.onItemRemoveClick(itemModel)
            }

        }
    }

    /**
     * The check and uncheck callbacks return true to let the row update its selection and
     * checkbox; returning false leaves both unchanged.
     */
    interface OnClickListener {
        fun onItemCheckedClick(item: FavBlockResultItem): Boolean
        fun onItemUnCheckedClick(item: FavBlockResultItem): Boolean
        fun onItemRemoveClick(item: FavBlockResultItem)
        fun onItemClick(item: FavBlockResultItem)
    }
}
