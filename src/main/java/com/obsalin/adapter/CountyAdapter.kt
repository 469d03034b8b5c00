/*
 * Feeds County rows to a BaseAdapter-backed list, putting each countyName through
 * StringTools.capitalizeFirstCharacters into tvLocation of the shared item_location layout.
 * getView inflates a view only when the list offers no recycled one. It stores a ViewHolder in the
 * view's tag so that rebinding reuses the looked-up TextView.
 */
package com.obsalin.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.obsalin.R
import com.obsalin.model.County
import com.obsalin.utils.StringTools

class CountyAdapter internal constructor(
    var context: Context,
    var baseList: MutableList<County>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

        val holder: ViewHolder
        var vi = convertView

        // A recycled view always carries the holder set in this branch, so the else branch casts
        // its tag directly.
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            vi = inflater.inflate(R.layout.item_location, null)

            holder = ViewHolder(vi)
            vi?.tag = holder
        } else {
            holder = vi?.tag as ViewHolder
        }

        val county = baseList[position]
        holder.tvLocation?.text = StringTools.capitalizeFirstCharacters(county.countyName)

        return vi as View
    }

    override fun getItem(position: Int): County {
        return baseList[position]
    }

    override fun getCount(): Int {
        return baseList.size
    }

    /**
     * Positions double as ids, so the id belongs to the slot, not to a particular county.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private class ViewHolder(row: View?) {
        var tvLocation: TextView? = row?.findViewById(R.id.tvLocation)
    }

}
