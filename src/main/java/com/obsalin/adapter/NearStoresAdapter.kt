/*
 * Backs a list widget with the stores held in a StoresDataTransfer, showing each store's city name
 * with its first characters capitalized. Rows are recycled through a ViewHolder kept in the view's
 * tag.
 */
package com.obsalin.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.obsalin.R
import com.obsalin.model.store.StoreListItem
import com.obsalin.model.store.StoresDataTransfer
import com.obsalin.utils.StringTools

import kotlinx.android.synthetic.main.item_location.view.*

class NearStoresAdapter(
    var context: Context,
    stores: StoresDataTransfer
) : BaseAdapter() {

    private var storesData = stores

    // A null view means there is no recycled row, so a new item_location row is inflated and its
    // holder stored in the tag. Otherwise the holder is read back from that tag.
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var v = view
        val holder: ViewHolder
        if (view == null) {
            val vi = (context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            v = vi.inflate(R.layout.item_location, null)
            holder = ViewHolder(v)
            v?.tag = holder
        } else {
            holder = v!!.tag as ViewHolder
        }

        val city: String? = storesData.storeListItem[position].city.name
        holder.tvCity?.text = StringTools.capitalizeFirstCharacters(city!!)
        return v as View
    }

    override fun getItem(position: Int): StoreListItem = storesData.storeListItem[position]

    override fun getCount(): Int = storesData.storeListItem.size

    // Ids are just positions, so an id does not stay with a store when the list changes.
    override fun getItemId(position: Int) =
        position.toLong()

    private class ViewHolder(row: View?) {
        var tvCity: TextView? = row?.tvCity
    }
}
