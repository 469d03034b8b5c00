/*
 * Shows serviceman search results in a RecyclerView, lets the user pick servicemen for a demand,
 * and filters the list by name. Rows come from filteredDataList. setData appends to servicemanList
 * and points filteredDataList at that same list, and the Filter replaces it with a name-matched
 * subset. Whether a row is picked is read from, and written to, the serviceman list of
 * DemandDetailModel.getNewInstance(), not the adapter. When nothing is left to show, one
 * empty-state row is shown instead; its message stays hidden until isFirst() has been called.
 */
package com.obsalin.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.R
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.ServicemanSearchResultItem
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools
import es.dmoral.toasty.Toasty
import org.greenrobot.eventbus.EventBus
import java.text.ParseException
import java.util.Locale

/**
 * nextTextView is the send button whose label counts the picked servicemen, and fm is used to open
 * a serviceman's profile on a row tap.
 */
class SearchServicemanAdapterNew(
    private val context: Context,
    val fm: FragmentManager,
    val servicemanList: MutableList<ServicemanSearchResultItem>,
    private val nextTextView: TextView?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Called from the empty-state button, so the host can let the user change the search
     * preferences.
     */
    var onItemClicked: OnItemClickedListener? = null
    /**
     * Posted as an EventBus event each time a row opens a serviceman profile.
     */
    var GET_SERVICEMAN_PROFILE = "GET_SERVICEMAN_PROFILE"
    /**
     * Holds the rows being shown. After setData it is the same list object as servicemanList;
     * after a non-empty filter it is a separate list.
     */
    private var filteredDataList: List<ServicemanSearchResultItem> = arrayListOf()
    /**
     * While true, the empty-state row hides its content, so no "not found" message appears before
     * a search has been made.
     */
    private var isFirst: Boolean = true
    /**
     * Told whether the shown list is empty: always false after setData, and after filtering true
     * when no names match.
     */
    private var filterListener: ((Boolean) -> Unit)? = null

    /**
     * Appends rather than replaces, so each call adds a further page of results. The lock matches
     * the one the filter takes when it copies the list.
     */
    fun setData(data: List<ServicemanSearchResultItem>) {
        synchronized(servicemanList) { servicemanList.addAll(data) }
        // Pointing at the full list drops any active name filter.
        filteredDataList = servicemanList
        notifyDataSetChanged()
        filterListener?.invoke(false)
    }

    /**
     * Clears the flag so that later empty results show the "not found" message and the button that
     * changes the search.
     */
    fun isFirst() {
        isFirst = false
    }

    companion object {
        private const val TYPE_EMPTY: Int = 0
        private var TYPE_SERVICEMAN: Int = 1
    }

    /**
     * Every row has the same type, chosen by whether there is any data at all, not by position.
     */
    override fun getItemViewType(position: Int): Int {
        return if (filteredDataList.size > 0) {
            TYPE_SERVICEMAN
        } else {
            TYPE_EMPTY
        }
    }

    /**
     * An empty list still gives one row, for example 0 results gives a count of 1, so that the
     * empty-state view has a slot to be bound.
     */
    override fun getItemCount(): Int {
        return if (filteredDataList.size > 0) {
            filteredDataList.size
        } else {
            return 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        if (viewType == TYPE_EMPTY) {
            //inflate your layout and pass it to view holder

            val view: View =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.empty_list_view, parent, false)
            viewHolder = EmptyViewHolder(view)
        } else if (viewType == TYPE_SERVICEMAN) {
            val view: View =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_serviceman_selection,
                    parent,
                    false
                )
            viewHolder = DefaultViewHolder(view)
        }
        // Only the two view types above are ever returned by getItemViewType, so one of the
        // branches always runs.
        return viewHolder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == TYPE_EMPTY) {
            val emptyViewHolder = holder as EmptyViewHolder
            emptyViewHolder.showEmptyView()
        } else if (holder.itemViewType == TYPE_SERVICEMAN) {
            val defaultViewHolder = holder as DefaultViewHolder
            // A position only reaches this branch when filteredDataList is non-empty, and it is
            // then within filteredDataList.size.
            val selectedServiceman: ServicemanSearchResultItem = filteredDataList.get(position)
            defaultViewHolder.showView(selectedServiceman)
        }
    }

    //set click listener
    fun setOnClick(onClick: OnItemClickedListener) {
        this.onItemClicked = onClick
    }

    //set filter listener
    fun setFilterListener(function: (Boolean) -> Unit) {
        this.filterListener = function
    }

    interface OnItemClickedListener {
        fun onItemClicked()
    }

    inner class DefaultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivPhoto: ImageView? = itemView.findViewById(R.id.ivPhoto)
        val tvNameSurname: TextView? = itemView.findViewById(R.id.tvFullName)
        val tvRatingScore: TextView? = itemView.findViewById(R.id.tvRatingScore)
        val llRatingScore: LinearLayout? = itemView.findViewById(R.id.llRatingScore)
        var ivCertificated: ImageView? = itemView.findViewById(R.id.ivCertificated)
        var tvCompletedRequestCount: TextView? = itemView.findViewById(R.id.tvCompletedRequestCount)
        var tvLastLogin: TextView? = itemView.findViewById(R.id.tvLastLogin)
        var cbSelect: CheckBox? = itemView.findViewById(R.id.cbSelect)
        var rlCheck: RelativeLayout? = itemView.findViewById(R.id.rlCheck)


        /**
         * Binds one serviceman and sets new click listeners each time, because holders are
         * recycled between rows.
         */
        fun showView(selectedServiceman: ServicemanSearchResultItem) {
            tvNameSurname?.setText(
                StringTools.capitalizeFirstCharacters(
                    selectedServiceman.firstName + " " + selectedServiceman.lastName
                )
            )

            // The checkbox and the item's isSelected are reset first and then set from the shared
            // demand model, so a recycled holder keeps no tick from a previous row.
            cbSelect?.isChecked = false
            selectedServiceman.isSelected = false
            if (DemandDetailModel.getNewInstance().serviceman.any {
                    it.id == selectedServiceman.id
                }) {
                cbSelect?.isChecked = true
                selectedServiceman.isSelected = true
            }

            // Picking only works while requestLimitAvailability is 1; otherwise a toast names the
            // serviceman and says the weekly request limit to him is used up.
            rlCheck?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (selectedServiceman.requestLimitAvailability == 1) {
                        if (!selectedServiceman.isSelected) {
                            // The tick changes only when the model reports that the add or remove
                            // succeeded, so a refused add leaves the row unticked.
                            if (DemandDetailModel.getNewInstance()
                                    .addSelectedServicemanData(selectedServiceman)
                            ) {
                                cbSelect?.isChecked = true
                                selectedServiceman.isSelected = true
                            }
                        } else {
                            if (DemandDetailModel.getNewInstance()
                                    .removeSelectedServicemanData(selectedServiceman)
                            ) {
                                cbSelect?.isChecked = false
                                selectedServiceman.isSelected = false
                            }
                        }
                        // The button label counts the picked servicemen, for example 3 picked
                        // gives "3 Ustaya Gönder"; with none picked it falls back to the plain
                        // label.
                        if (DemandDetailModel.getNewInstance().serviceman.size > 0) {
                            nextTextView?.setText(
                                DemandDetailModel.getNewInstance().serviceman.size.toString() + " " + "Ustaya Gönder"
                            )
                        } else {
                            nextTextView?.setText("Gönder")
                        }
                    } else {
                        Toasty.info(
                            context,
                            StringTools.capitalizeFirstCharacters(selectedServiceman.firstName!!) + " ustaya haftalık talep gönderme limitini doldurdunuz." + "Lütfen başka bir usta seçiniz."
                        ).show()
                    }
                }
            })

            // A tap on the row opens the profile and passes the current tick, so the profile
            // screen starts in the same picked state.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    NavigationHelper.startCustomerServicemanProfileFragment(
                        fm = fm,
                        id = selectedServiceman.id.toString(),
                        beforePageId = 0,
                        serviceId = "-1",
                        serviceName = null,
                        serviceman = selectedServiceman,
                        isSelected = cbSelect!!.isChecked,
                        null
                    )
                    EventBus.getDefault().post(GET_SERVICEMAN_PROFILE)
                }
            })

            // ratingScoreDecimal must be non-null here; a score of 0 hides the number.
            if (selectedServiceman.ratingScoreDecimal!! > 0) {
                tvRatingScore?.visibility = (View.VISIBLE)
                tvRatingScore?.setText(selectedServiceman.ratingScoreDecimal.toString())
            } else {
                tvRatingScore?.visibility = (View.GONE)
            }

            // Old stars are removed first because a recycled holder keeps the stars it added for
            // the row it showed before.
            llRatingScore?.removeAllViews()

            // Five stars are drawn, and the first floor(score) are orange. For example a score of
            // 3.7 gives toInt 3, so j = 0..2 are orange and j = 3..4 are gray; a score of 0 gives
            // five gray stars.
            for (j in 0..4) {
                if (j <= selectedServiceman.ratingScoreDecimal!!.toInt() - 1 && selectedServiceman.ratingScoreDecimal!!.toInt() != 0) {
                    val iv = ImageView(context)
                    iv.setImageDrawable(
                        context.let {
                            ContextCompat.getDrawable(
                                it,
                                R.drawable.ic_orange_star
                            )
                        }
                    )
                    llRatingScore?.addView(iv)
                } else {
                    val iv = ImageView(context)
                    iv.setImageDrawable(
                        context.let {
                            ContextCompat.getDrawable(
                                it,
                                R.drawable.ic_gray_star
                            )
                        }
                    )
                    llRatingScore?.addView(iv)
                }
            }
            tvCompletedRequestCount?.setText(
                Html.fromHtml(
                    "Tamamlanan İş: <b>" + selectedServiceman.completedRequestCount + "</b>"
                )
            )
            // A missing or empty last login uses INVISIBLE, not GONE, so the row keeps its height.
            if (!selectedServiceman.lastLogin.isNullOrEmpty()) {
                tvLastLogin?.visibility = (View.VISIBLE)
                try {
                    tvLastLogin?.setText(
                        Html.fromHtml(
                            "Son Görülme: <b>" + selectedServiceman.lastLogin + "</b>"
                        )
                    )
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            } else {
                tvLastLogin?.visibility = (View.INVISIBLE)
            }


            // Only a value of exactly 1 shows the rosette; null or any other value clears the
            // image, so a recycled holder shows no stale badge.
            if (selectedServiceman.haveCertificate != null && selectedServiceman.haveCertificate == 1) {
                ivCertificated?.setImageDrawable(
                    context.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.ic_rosette
                        )
                    }
                )
            } else {
                ivCertificated?.setImageDrawable(null)
            }

            ProfileImageHelper().servicemanRoundedImage(
                selectedServiceman.photoId.toString(),
                ivPhoto
            )
        }
    }

    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var ivEmpty: ImageView? = itemView.findViewById(R.id.ivEmpty)

        private var tvEmpty: TextView? = itemView.findViewById(R.id.tvEmpty)

        private var flEmptyButton: FrameLayout = itemView.findViewById(R.id.flEmptyButton)

        private var tvEmptyButton: TextView? = itemView.findViewById(R.id.tvEmptyButton)

        private var emptyViewContainer: LinearLayout = itemView.findViewById(R.id.emptyViewContainer)



        /**
         * Content stays hidden until isFirst() has been called. After that it shows the "not
         * found" text and a button that hands control to onItemClicked.
         */
        fun showEmptyView() {
                if (isFirst){
                    emptyViewContainer.visibility = View.GONE
                }else{
                    emptyViewContainer.visibility = View.VISIBLE
                    tvEmpty?.text = "Aradığınız kriterde usta bulunamadı."
                    flEmptyButton?.visibility = View.VISIBLE
                    tvEmptyButton?.text = "Arama Tercihlerini Değiştir"

                    flEmptyButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            onItemClicked?.onItemClicked()
                        }
                    })
                }
        }
    }

    //Filter
    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Android runs this off the main thread. An empty query returns servicemanList itself.
             * Otherwise it returns a new list, built from a snapshot copied under the same lock
             * setData uses.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                val filteredList: MutableList<ServicemanSearchResultItem> =
                    if (charString.isEmpty()) servicemanList else {
                        val filteredListTemp: ArrayList<ServicemanSearchResultItem> = arrayListOf()
                        for (serviceman in synchronized(servicemanList) { servicemanList.toList() }) {
                            // The match is a case-insensitive substring of either name, for
                            // example "ka" matches the last name "Kaya". firstName and lastName
                            // must be non-null here.
                            if (serviceman.firstName!!.lowercase(Locale.getDefault())
                                    .contains(charString.lowercase(Locale.getDefault()))
                                || serviceman.lastName!!.lowercase(Locale.getDefault())
                                    .contains(charString.lowercase(Locale.getDefault()))
                            ) {
                                filteredListTemp.add(serviceman)
                            }
                        }
                        filteredListTemp
                    }

                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                // This runs back on the main thread, so replacing the shown list and notifying
                // here keeps the RecyclerView's data changes on the UI thread.
                filteredDataList = filterResults.values as ArrayList<ServicemanSearchResultItem>
                filterListener?.invoke(filteredDataList.isEmpty())
                notifyDataSetChanged()
            }
        }
    }
}
