/*
 * Shows billboard search results as customer rows, or one empty-state row when there are no
 * results. getItemViewType and getItemCount both check only whether itemList is empty, so these
 * two views are never mixed. Each customer row fills its photo, name, date colour and unread badge
 * at once. It fills the service name and location later through ServiceHelper callbacks, which
 * drop their results if the holder has since been bound to another item. Row clicks pass the bound
 * position to the lambda registered with clickListener.
 */
package com.obsalin.adapter.serviceman

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.UserLocation
import com.obsalin.model.hash.HashCategory
import com.obsalin.model.servicemanModel.billboard.billboardSearch.BillboardSearchResultItem
import com.obsalin.utils.IDataListener
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools

class BillboardAdapter(val mContext: Context)  : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var onItemClicked: OnItemClickedListener? = null
    private var itemList: List<BillboardSearchResultItem> = ArrayList()
    private var mainCatId : String = "mEQwIVSTEzA="

    fun setMainCatId(mainCatId: String){
        this.mainCatId = mainCatId
    }

    private companion object {
        /**
         * View type ids shared by getItemViewType, onCreateViewHolder and onBindViewHolder.
         */
        var EMPTY_VIEW = 0
        var CUSTOMER_VIEW = 1
    }

    fun setItemList(list: List<BillboardSearchResultItem>) {
        itemList = list
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends on the whole list, not on the position: an empty list gives EMPTY_VIEW
        // for its single row.
        return if (this.itemList.isNotEmpty()) CUSTOMER_VIEW else EMPTY_VIEW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        if (viewType == EMPTY_VIEW) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.empty_list_view, parent, false)
            viewHolder = EmptyViewHolder(view)
        } else if (viewType == CUSTOMER_VIEW) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_billboard, parent, false)
            viewHolder = CustomerViewHolder(view)
        }
        // getItemViewType returns only these two ids, so one branch has assigned the holder before
        // the non-null assertion.
        return viewHolder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        if (viewType == EMPTY_VIEW) {
            (holder as EmptyViewHolder).show()
        } else if (viewType == CUSTOMER_VIEW) {
            val customerHolder = holder as CustomerViewHolder
            // Customer rows exist only when itemList is non-empty and the count equals its size,
            // so the position is a valid index.
            customerHolder.show(itemList[position], position)
        }
    }

    override fun getItemCount(): Int {
        // For example, 0 results give 1 empty-state row and 3 results give 3 customer rows.
        return if (itemList.isNotEmpty()) itemList.size else 1
    }

    fun setOnClick(onClick: OnItemClickedListener) {
        onItemClicked = onClick
    }

    @SuppressLint("RestrictedApi")
    inner class CustomerViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivPhoto: ImageView = itemView.findViewById(R.id.ivPhoto)
        private val tvNameSurname: TextView = itemView.findViewById(R.id.tvNameSurname)
        private val tvUpdateDate: TextView = itemView.findViewById(R.id.tvUpdateDate)
        val tvServicemanName: TextView = itemView.findViewById(R.id.tvServicemanName)
        val tvCountyName: TextView = itemView.findViewById(R.id.tvCountyName)
        private val tvIsReadBillboard: TextView = itemView.findViewById(R.id.tvIsReadBillboard)
        /**
         * The item this holder shows now; the async callbacks compare against it by reference.
         */
        private var boundItem: BillboardSearchResultItem? = null

        @SuppressLint("SetTextI18n")
        fun show(item: BillboardSearchResultItem, position: Int) {

            ProfileImageHelper().customerCircularImage("${item.photoId}", ivPhoto)
            // A null first or last name becomes the text "null" in the string template before
            // capitalization.
            tvNameSurname.text = StringTools.capitalizeFirstCharacters("${item.firstName}") + " " + StringTools.capitalizeFirstCharacters("${item.lastName}")
            tvUpdateDate.text = item.updateDate
            // Only the two exact day labels get the blue colour; any other value, null included,
            // is grey.
            if(item.updateDate != "Bugün" && item.updateDate != "Dün"){
                tvUpdateDate.setTextColor(Color.parseColor("#9b9b9b"))
            }
            else{
                tvUpdateDate.setTextColor(Color.parseColor("#027bff"))
            }

            // Unread items show the badge; read ones hide it and leave no space.
            if (!item.isRead){
                //yeni talep olduğunu gösteren uyarı
               tvIsReadBillboard.visibility = View.VISIBLE

            }else{
                tvIsReadBillboard.visibility = View.GONE
            }

            boundItem = item
            // Clears both fields before the lookups so a recycled holder does not show the
            // previous row's service or place while it waits.
            tvServicemanName.text = ""
            tvCountyName.text = ""

            // The service name is filled in by this callback rather than here, so the text stays
            // empty until onDataLoaded runs.
            ServiceHelper.getServiceNameWithId(mContext, item.mainCategoryId, item.subCategoryId, object : IDataListener<HashCategory>{
                override fun onDataLoaded(data: HashCategory) {
                    // If the holder was rebound before the data arrived, the result belongs to an
                    // old item and is dropped; equality is by reference, so an equal but separate
                    // instance also counts as stale.
                    if (boundItem !== item) return
                    tvServicemanName.text = "${data.serviceName}"

                }
            })

            ServiceHelper.getLocationWithId(mContext, item.cityId, item.countyId, object :
                IDataListener<UserLocation>{
                override fun onDataLoaded(demandLocation: UserLocation) {
                   if (boundItem !== item) return
                   // Builds "<city>/ <county>", with each part capitalized; a null name appears as
                   // "null".
                   tvCountyName.text = StringTools.capitalizeFirstCharacters("${demandLocation.cityName}") + "/ "+ StringTools.capitalizeFirstCharacters("${demandLocation.countyName}")

                }
            })


            itemView.setOnClickListener{
                // Sends the bind-time position, not the item; nothing happens until clickListener
                // has set a lambda.
                listener?.let { it(position) }
            }

        }


    }

    private inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivEmpty: ImageView = itemView.findViewById(R.id.ivEmpty)
        var tvEmpty: TextView? = itemView.findViewById(R.id.tvEmpty)
        fun show() {
            // Sets the empty-state image and message each time the lone row is bound.
            ivEmpty.setImageResource(R.drawable.ic_empty_billboard)
            tvEmpty?.let {
                it.text = Html.fromHtml("Bu konum ve kategoride,  \n“İlan Panosu”nda paylaşılmış bir talep\nbulunmamaktadır. Talepleri kaçırmamak için sıklıkla kontrol edin.")
            }
        }

    }

    interface OnItemClickedListener {
        fun onItemClicked(item: BillboardSearchResultItem)
    }

    /**
     * Row-click callback that receives the adapter position; null until clickListener is called.
     */
    private var listener: ((Int) -> Unit)? = null
    fun clickListener(function: (Int) -> Unit) {
        this.listener = function
    }

}
