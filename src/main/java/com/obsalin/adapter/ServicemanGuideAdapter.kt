/*
 * Shows serviceman search results in a RecyclerView, filters them by name, and uses a single
 * placeholder row when nothing matches. setServicemanList fills both the master list and the
 * displayed list. The Filter builds a subset from the master list and publishes it as the
 * displayed list. getItemCount, getItemViewType and onBindViewHolder all read only the displayed
 * list, so a row's position always indexes filterList. Until the first setServicemanList call, the
 * empty row is bound but stays hidden, so the screen stays blank instead of showing a "no results"
 * message.
 */
package com.obsalin.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.model.ServicemanSearchResultItem
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools

class ServicemanGuideAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Master copy of the results; only setServicemanList replaces it, and every filter pass starts
     * from it.
     */
    private var servicemanList: MutableList<ServicemanSearchResultItem> = mutableListOf()
    /**
     * The list actually on screen. setServicemanList resets it to the full list, and
     * publishResults replaces it with each filter result.
     */
    private var filterList: MutableList<ServicemanSearchResultItem> = mutableListOf()
    /**
     * True until data first arrives; while it is true, showEmptyView hides the empty container.
     */
    private var isFirst: Boolean = true
    /**
     * Set by performFiltering: true for a non-empty query, false for an empty one.
     */
    private var isSearch = false

    /**
     * Copies the items into both lists, so the adapter keeps no reference to the caller's list,
     * and any active filter is cleared until the filter runs again.
     */
    fun setServicemanList(servicemanList: List<ServicemanSearchResultItem>) {
        isFirst = false
        this.filterList.clear()
        this.filterList.addAll(servicemanList)
        this.servicemanList.clear()
        this.servicemanList.addAll(servicemanList)
        notifyDataSetChanged()
    }

    internal var onItemClicked: OnItemClickedListener? = null
    internal var onEmptyButtonClicked: OnEmptyButtonClicked? = null

    interface OnItemClickedListener {
        fun onItemClicked(item: ServicemanSearchResultItem)
    }

    interface OnEmptyButtonClicked {
        fun onEmptyButtonClicked()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An item matches when the lowercased query occurs anywhere in the lowercased "first
             * last" string. For example, "an ka" matches "Ayhan Kaya" because "ayhan kaya"
             * contains it. A null first or last name throws at the !! operator.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                // A new list is built here and handed back as the result values; filterList is
                // replaced with it in publishResults.
                val newList = ArrayList<ServicemanSearchResultItem>()
                val s = charSequence.toString()
                val charString = s.toLowerCase()
                if (charString.isEmpty()) {
                    isSearch = false
                    newList.addAll(servicemanList)
                } else {
                    isSearch = true
                    val filteredList = ArrayList<ServicemanSearchResultItem>()
                    for (row in servicemanList) {
                        if ((row.firstName!!.toLowerCase() + " " + row.lastName!!.toLowerCase()).contains(charString.toLowerCase())) {
                            filteredList.add(row)
                        }
                    }
                    newList.addAll(filteredList)
                }
                val filterResults = FilterResults()
                filterResults.values = newList
                filterResults.count = newList.size
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                if (filterResults != null && filterResults.values != null)
                    // The unchecked cast works because performFiltering always stores an ArrayList
                    // here. When the results are null, the old list stays but the view is still
                    // refreshed.
                    filterList = filterResults.values as MutableList<ServicemanSearchResultItem>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * While the displayed list is empty, every position is treated as the empty row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (filterList.isEmpty()) {
            TYPE_EMPTY
        } else TYPE_DEFAULT
    }

    /**
     * Reports one row for an empty list so that the placeholder has a slot; otherwise it reports
     * one row per displayed item.
     */
    override fun getItemCount(): Int {
        return if (filterList.isEmpty()) {
            1
        } else filterList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            TYPE_EMPTY -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.empty_list_view, parent, false)
                EmptyViewHolder(view)
            }
            TYPE_DEFAULT -> {
                val view: View =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_serviceman_guide, parent, false)
                DefaultViewHolder(view)
            }
            else -> {
                // Only the two view types from getItemViewType are expected; any other value
                // throws.
                throw NullPointerException()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_EMPTY -> {
                val emptyViewHolder = holder as EmptyViewHolder
                emptyViewHolder.showEmptyView()
            }

            TYPE_DEFAULT -> {
                val defaultViewHolder = holder as DefaultViewHolder
                // This index is in range because, when the list is non-empty, getItemCount equals
                // filterList.size.
                defaultViewHolder.showDefaultView(filterList[position])
            }
        }

    }

    fun setOnClick(onClick: OnItemClickedListener) {
        this.onItemClicked = onClick
    }

    fun setonEmptyButtonClicked(onEmptyButtonClicked: OnEmptyButtonClicked) {
        this.onEmptyButtonClicked = onEmptyButtonClicked
    }


    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var emptyViewContainer = itemView.findViewById<LinearLayout>(R.id.emptyViewContainer)
        private var ivEmpty = itemView.findViewById<ImageView>(R.id.ivEmpty)
        private var tvEmpty = itemView.findViewById<TextView>(R.id.tvEmpty)
        private var flEmptyButton = itemView.findViewById<FrameLayout>(R.id.flEmptyButton)
        private var tvEmptyButton = itemView.findViewById<TextView>(R.id.tvEmptyButton)

        fun showEmptyView() {
                // Before the first data set, the placeholder is hidden. After that, an empty list
                // means the search or filter found no serviceman.
                if (isFirst) {
                    emptyViewContainer?.visibility = View.GONE
                } else {
                    if (emptyViewContainer != null) {
                        emptyViewContainer!!.visibility = View.VISIBLE
                    }
                    val emptyMessage = "Aradığınız kriterde usta bulunamadı."

                    tvEmpty.text = emptyMessage
                    flEmptyButton.visibility = View.VISIBLE
                    tvEmptyButton.text = "Arama Tercihlerini Değiştir"

                    // The click listener is set again on each bind and forwards to
                    // onEmptyButtonClicked only if one is registered.
                    flEmptyButton.setOnClickListener {
                        onEmptyButtonClicked?.onEmptyButtonClicked()
                    }
                }


        }
    }


    inner class DefaultViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var ivPhoto: ImageView = itemView.findViewById(R.id.ivPhoto)
        val tvNameSurname: TextView = itemView.findViewById(R.id.tvNameSurname)
        val tvRatingScore: TextView = itemView.findViewById(R.id.tvRatingScore)
        val llRatingScore: LinearLayout = itemView.findViewById(R.id.llRatingScore)
        var ivCertificated: ImageView = itemView.findViewById(R.id.ivCertificated)
        var tvCompletedRequestCount: TextView = itemView.findViewById(R.id.tvCompletedRequestCount)
        var tvLastLogin: TextView = itemView.findViewById(R.id.tvLastLogin)

        fun showDefaultView(selectedServiceman: ServicemanSearchResultItem) {

            // The name is built from both fields and passed to capitalizeFirstCharacters before
            // display.
            tvNameSurname.text = StringTools.capitalizeFirstCharacters("${selectedServiceman.firstName} ${selectedServiceman.lastName}")
            // The listener captures this bind's item, so a recycled holder reports the item it
            // currently shows.
            itemView.setOnClickListener {
                onItemClicked?.onItemClicked(selectedServiceman)
            }
            // ratingScoreDecimal must not be null, because the !! operator throws. The numeric
            // score is shown only when it is above zero.
            if (selectedServiceman.ratingScoreDecimal!! > 0) {
                tvRatingScore.visibility = View.VISIBLE
                tvRatingScore.text = "${selectedServiceman.ratingScoreDecimal}"
            } else {
                tvRatingScore.visibility = View.GONE
            }

            // Five stars: orange for each whole rating point, gray for the rest
            llRatingScore.removeAllViews()
            // The whole part of the rating decides the count. For example, 3.7 becomes 3, so
            // indices 0–2 are orange and 3–4 are gray; a rating of 0, or anything below 1, gives
            // five gray stars.
            for (i in 0..4) {
                if (i <= selectedServiceman.ratingScoreDecimal!!.toInt() - 1 && selectedServiceman.ratingScoreDecimal!!.toInt() != 0) {
                    val imageViewStar = ImageView(context)
                    imageViewStar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_orange_star))
                    llRatingScore.addView(imageViewStar)
                } else {
                    val imageViewStar = ImageView(context)
                    imageViewStar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_gray_star))
                    llRatingScore.addView(imageViewStar)
                }
            }

            // Html.fromHtml is used so that the completed-request count appears in bold after its
            // label.
            tvCompletedRequestCount.text = Html.fromHtml("Tamamlanan İş: <b>${selectedServiceman.completedRequestCount}</b>")

            if (!selectedServiceman.lastLogin.isNullOrEmpty()) {
                tvLastLogin.visibility = View.VISIBLE
                tvLastLogin.text = Html.fromHtml("Son Görülme: <b>${selectedServiceman.lastLogin}</b>")
            } else {
                // INVISIBLE, unlike GONE, keeps the row's space, so the layout does not shift
                // between items with and without a last-login value.
                tvLastLogin.visibility = View.INVISIBLE
            }

            // The certificate badge shows only when haveCertificate is exactly 1; any other value
            // hides it.
            when (selectedServiceman.haveCertificate) {
                1 -> ivCertificated.visibility = View.VISIBLE
                else -> ivCertificated.visibility = View.GONE
            }

            // The photo id is turned into a string and handed to ProfileImageHelper, which loads
            // the rounded image into ivPhoto.
            ProfileImageHelper().servicemanRoundedImage(selectedServiceman.photoId.toString(), ivPhoto)
        }

    }

    /**
     * getItemViewType and onCreateViewHolder must agree on these two values; any other type makes
     * onCreateViewHolder throw.
     */
    companion object {
        private const val TYPE_EMPTY = 0
        private const val TYPE_DEFAULT = 1
    }

}
