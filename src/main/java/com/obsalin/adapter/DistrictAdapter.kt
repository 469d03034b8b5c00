/*
 * Lists District entries through a BaseAdapter, writing each districtName, passed through
 * StringTools.capitalizeFirstCharacters, into tvLocation of item_location. New rows are inflated
 * only when convertView is null. Each new row keeps its ViewHolder in its tag, so recycled rows
 * are rebound without another findViewById.
 */
package com.obsalin.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.obsalin.R
import com.obsalin.model.District
import com.obsalin.utils.StringTools

class DistrictAdapter internal constructor(
    var context: Context,
    var baseList: MutableList<District>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

        val holder: ViewHolder
        var vi = convertView

        // Only this branch creates holders, and it tags every row it inflates; this guarantees the
        // tag cast in the recycled branch finds a ViewHolder.
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            vi = inflater.inflate(R.layout.item_location, null)

            holder = ViewHolder(vi)
            vi?.tag = holder
        } else {
            holder = vi?.tag as ViewHolder
        }

        val district = baseList[position]
        holder.tvLocation?.text = StringTools.capitalizeFirstCharacters(district.districtName)

        return vi as View
    }

    override fun getItem(position: Int): District {
        return baseList[position]
    }

    override fun getCount(): Int {
        return baseList.size
    }

    /**
     * The id is just the position, so it does not stay with a district if baseList changes order.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private class ViewHolder(row: View?) {
        var tvLocation: TextView? = row?.findViewById(R.id.tvLocation)
    }

}
