/*
 * Supplies City rows to a BaseAdapter-driven list, showing each cityName, passed through
 * StringTools.capitalizeFirstCharacters, in the tvLocation view of item_location. getView inflates
 * a row only when no recycled view is offered, and keeps a ViewHolder in the row's tag so that
 * later binds skip findViewById.
 */
package com.obsalin.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.obsalin.R
import com.obsalin.model.City
import com.obsalin.utils.StringTools

class CityAdapter internal constructor(
    private val context: Context,
    private val baseList: MutableList<City>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

        val holder: ViewHolder
        var vi = convertView

        // Every newly inflated row gets its holder stored in the tag. That is why the recycled
        // branch can cast the tag back without checking it.
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            vi = inflater.inflate(R.layout.item_location, null)

            holder = ViewHolder(vi)
            vi?.tag = holder
        } else {
            holder = vi?.tag as ViewHolder
        }

        val city = baseList[position]
        holder.tvLocation?.text = StringTools.capitalizeFirstCharacters(city.cityName)

        return vi as View
    }

    override fun getItem(position: Int): City {
        return baseList[position]
    }

    override fun getCount(): Int {
        return baseList.size
    }

    override fun getItemId(position: Int): Long {
        // Ids are plain positions, so an id follows the slot rather than the city whenever
        // baseList is reordered.
        return position.toLong()
    }

    private class ViewHolder(row: View?) {
        var tvLocation: TextView? = row?.findViewById(R.id.tvLocation)
    }

}
