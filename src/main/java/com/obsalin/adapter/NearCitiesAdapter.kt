/*
 * Lists a city name from each StoreListItem in a RecyclerView and opens the near-stores screen
 * when a row is tapped.
 */
package com.obsalin.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.R
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.store.StoreListItem
import com.obsalin.model.store.StoresDataTransfer

class NearCitiesAdapter(val context: Context, private val storeList: List<StoreListItem>) :
    RecyclerView.Adapter<NearCitiesAdapter.ViewHolder?>() {
    private var list: List<StoreListItem>
    /**
     * Built once in init from the whole list, so every row hands over the same transfer object.
     */
    private var storesData: StoresDataTransfer

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCityName: TextView? = itemView.findViewById(R.id.tvCityName)
        var btnCityDetail: ImageView? = itemView.findViewById(R.id.ivCityDetail)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A store with no city, or a city with no name, sets null text and the row shows empty.
        holder.tvCityName?.text = storeList[position]?.city?.name
        // The whole row is the tap target; it passes the full store data plus the row position
        // captured at bind time.
        holder.itemView?.setOnClickListener {
            NavigationHelper.startNearStoresActivity(
                context,
                storesData,
                position
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_near_store, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return storeList.size
    }

    init {
        list = storeList
        storesData = StoresDataTransfer(list)
    }
}
