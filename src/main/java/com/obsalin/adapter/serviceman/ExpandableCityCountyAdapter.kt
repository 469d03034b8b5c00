/*
 * Shows cities in a RecyclerView, where each row expands into county rows whose checkboxes edit an
 * in-memory selection grouped by city. The constructor loads cities from the cache and pre-selects
 * the counties whose ids are in the stored serviceman profile. Each of those goes through
 * addMyCityModel, the single toggle that also enforces the limits of 2 cities and 7 counties in
 * total. Binding builds county views from that selection and refreshes the row subtitle after each
 * toggle. getServicemanCountyIdList turns the selection back into ids for the caller.
 */
package com.obsalin.adapter.serviceman

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.City
import com.obsalin.utils.IDataListener
import com.obsalin.utils.StringTools

import es.dmoral.toasty.Toasty
import java.util.Locale

class ExpandableCityCountyAdapter(var mContext : Context )  : RecyclerView.Adapter<ExpandableCityCountyAdapter.ViewHolder>()
{
    /**
     * Rows shown by the adapter, empty until the cache listener assigns the loaded cities.
     */
    private lateinit var cityList: List<City>
    private var clickListener: OnClickListener? = null

    /**
     * Current selection, with one entry per city holding its chosen counties; a city entry exists
     * only while it has at least one county.
     */
    private var myCityModelList: MutableList<myCityModel> = mutableListOf()
    /**
     * Running count of selected counties across all cities, changed on every add and remove in
     * addMyCityModel and checked against the limit of 7.
     */
    private var selectetCountySize: Int = 0

    init
    {
        cityList = ArrayList()
        val servicemanProfileData = AppcentApplication.clientPreferences.getServicemanProfileData()
        val servicemanCountyIdList = servicemanProfileData?.counties

        ServiceHelper.getCitiesFromCache(mContext, object : IDataListener<List<City>> {
            override fun onDataLoaded(result: List<City>) {
                cityList = result

                // Each cached county whose id is in the profile list is toggled on, so
                // pre-selection obeys the same city and county limits as user clicks.
                result.forEach { city ->
                    city.counties!!.forEach { county ->
                        val result = servicemanCountyIdList?.firstOrNull { it == county.id }
                        if (result != null) addMyCityModel(county.cityId, county.id, county.countyName)
                    }
                }
            }
        })

        notifyDataSetChanged()
    }

    /**
     * Collects the county ids of every selected city in selection order; distinct drops repeats,
     * so the result never holds the same id twice.
     */
    fun getServicemanCountyIdList() : MutableList<String>{
        var countyIdList= mutableListOf<String>()
        myCityModelList.forEach {
            it.counties.forEach {
                countyIdList.add(it.countyId)
            }
        }
        return countyIdList.distinct().toMutableList()
    }

    /**
     * Toggles one county and returns its new checked state, which is true only when the county was
     * added. A county already selected is removed. Otherwise it is added if its city is already
     * selected and fewer than 7 counties are chosen, or if it starts a new city while fewer than 2
     * cities are chosen. A refused add shows a toast and returns false without changing the
     * selection.
     */
    private fun addMyCityModel(cityId : String, countyId: String, countyName : String) : Boolean{

        val result: myCityModel? = myCityModelList.firstOrNull() { it.cityId == cityId }
        if (result != null){
            val isChecked: Boolean
            val selectedCounty = result.counties.firstOrNull{it.countyId == countyId}
            if(selectedCounty != null) {
                // Removal relies on data class equality, so it matches only an entry with both the
                // same id and the same name.
                result.counties.remove(myCounytModel(countyId, countyName))
                selectetCountySize--
                isChecked = false
            }
            else {
                if (selectetCountySize < 7){
                    result.counties.add(myCounytModel(countyId, countyName))
                    selectetCountySize++
                    isChecked = true
                } else {
                    Toasty.info(mContext, "En fazla 7 ilçe seçilebilir.").show()
                    isChecked = false
                }
            }
            // A city with no selected county left is dropped from the selection
            if (result.counties.isNullOrEmpty())
                myCityModelList.remove(result)
            return isChecked
        }
        else{
            if (myCityModelList.size < 2){
                val myCounytList = mutableListOf<myCounytModel>()
                myCounytList.add(myCounytModel(countyId, countyName))
                myCityModelList.add(myCityModel(cityId, myCounytList))

                selectetCountySize++
                return true
            } else {
                Toasty.info(mContext, "En fazla 2 il seçilebilir.").show()
                return false
            }

        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder
    {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_serviceman_expandable_city, viewGroup, false)
        view.setOnClickListener {

        }
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return cityList.size
    }

    /**
     * Position of the row last clicked, or -1 before any click; used to rebind that row when
     * another row is clicked.
     */
    private var expandPos = -1
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        val city = cityList[position]
        // Turkish locale rules apply to dotted and dotless i, e.g. "İZMİR" becomes "izmir" and
        // then "İzmir".
        viewHolder.tvTitle.text = city.cityName!!.lowercase(Locale("tr", "TR")).replaceFirstChar { c -> c.titlecase(Locale("tr", "TR")) }
        // Recycled holders may carry county views and expanded state from another city, so each
        // bind starts collapsed and empty.
        viewHolder.llCountContainer.visibility = View.GONE
        viewHolder.llCountContainer.removeAllViews()

        city.counties!!.forEach { county ->
            val countyView : View? = LayoutInflater.from(mContext).inflate(R.layout.item_serviceman_expandable_county, null, false)

            countyView?.findViewById<TextView?>(R.id.tvTitle)?.text = county.countyName!!.lowercase(Locale("tr", "TR")).replaceFirstChar { c -> c.titlecase(Locale("tr", "TR")) }

            val cityExist = myCityModelList!!.firstOrNull { it.cityId == county.cityId }

                if (cityExist != null && countyView != null){
                    // The checkbox starts ticked when this county is in the selection for its
                    // city.
                    countyView!!.findViewById<CheckBox>(R.id.cbCounty)?.isChecked = cityExist.counties!!.firstOrNull{it.countyId == county.id} != null
                }

            countyView?.setOnClickListener {
                // The checkbox mirrors the toggle result, so a refused add leaves it unticked.
                val checkBoxDurumu = addMyCityModel(county.cityId, county.id, county.countyName)
                countyView.findViewById<CheckBox>(R.id.cbCounty)!!.isChecked = checkBoxDurumu


                // The subtitle is recomputed from this city's entry, or cleared when its last
                // county was removed and the entry dropped.
                val selectedCityModel = myCityModelList.firstOrNull() { it.cityId == county.cityId }
                if (selectedCityModel != null){
                    viewHolder.tvSubtitle.text = printSubtitle(selectedCityModel.counties)
                }
                else{
                    viewHolder.tvSubtitle.text = ""
                }
            }
            viewHolder.llCountContainer.addView(countyView)
        }

        val selectedCityModel = myCityModelList.firstOrNull() { it.cityId == city.id }
        if (selectedCityModel != null){
            viewHolder.tvSubtitle.text = printSubtitle(selectedCityModel.counties)
        }
        else{
            viewHolder.tvSubtitle.text = ""
        }

        viewHolder.ivArrow.setImageResource(R.drawable.ic_arrow_down)
        // Expanded state is local to this bind, so any rebind, including the notifyItemChanged
        // call for the previous row, resets the row to collapsed.
        var isExpand = false
        viewHolder.itemView.setOnClickListener {
            // Clicking a different row rebinds the previously clicked one, which collapses it,
            // then reports the old and new positions to the listener before recording the new one.
            if (expandPos != position) { // 기존
                notifyItemChanged(expandPos)
                clickListener?.onClick(expandPos,position)
                expandPos = position // 클릭한거
            }

            if(isExpand){
                viewHolder.llCountContainer.visibility = View.GONE
                viewHolder.ivArrow.setImageResource(R.drawable.ic_arrow_down)
                isExpand = false
            }
            else{
                viewHolder.llCountContainer.visibility = View.VISIBLE
                viewHolder.ivArrow.setImageResource(R.drawable.ic_arrow_up)
                isExpand = true
            }
        }
    }

    /**
     * Builds the comma-separated list of selected county names, each preceded by a space. Up to
     * two names are joined in full, while three or more give the first two, each followed by a
     * comma, then " 1 tane daha" for three names, with the count growing by one per extra name.
     */
    private fun printSubtitle(selectedCountyList: List<myCounytModel>) : String {
        var subtitle : String = ""

        if (selectedCountyList.size > 2) {
            for (i in 0..1) {
                subtitle += " ${StringTools.capitalizeFirstCharacters(selectedCountyList.get(i).countyName)}" + ","
            }
            subtitle += " ${selectedCountyList.size - 2} tane daha"
        }
        else
        {
            for (i in 0 until selectedCountyList.size) {
                subtitle += " ${StringTools.capitalizeFirstCharacters(selectedCountyList.get(i).countyName)}"

                if (i < selectedCountyList.size-1)
                    subtitle += ","
            }
        }

        return subtitle
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.clickListener = onClickListener
    }

    /**
     * Receives the previously clicked position (-1 on the first click) and the newly clicked one
     * when a different row is tapped.
     */
    interface OnClickListener {
        fun onClick(beforePos: Int, pos : Int)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvSubtitle: TextView = itemView.findViewById(R.id.tvSubtitle)
        val ivArrow: ImageView = itemView.findViewById(R.id.ivArrow) // 삼각형 이미지
        val llCountContainer: LinearLayout = itemView.findViewById(R.id.llCountyContainer) // 펼쳐지는 뷰

    }

    data class myCityModel(
        var cityId: String,
        var counties: MutableList<myCounytModel>
    )

    /**
     * Both fields take part in equals, which the removal in addMyCityModel depends on.
     */
    data class myCounytModel(
        var countyId: String,
        var countyName: String
    )

}
