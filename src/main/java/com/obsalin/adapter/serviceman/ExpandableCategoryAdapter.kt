/*
 * Shows service groups as collapsible rows, each listing its sub-services as checkable rows, and
 * tracks which sub-services the user has selected, grouped by parent category. Groups come from
 * the service cache at construction, and the profile's saved service ids pre-select their entries
 * through the same toggle used by taps. Each bind rebuilds a row's sub-service views from the
 * selection model. Header taps expand one row, rebind the previously expanded one and notify an
 * optional listener. getSelectedSubCategoryIdList exposes the selection.
 */
package com.obsalin.adapter.serviceman

import android.annotation.SuppressLint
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
import com.obsalin.model.ServiceGroup
import com.obsalin.utils.IDataListener
import com.obsalin.utils.ImageHelper.ImageHelper

import es.dmoral.toasty.Toasty
import java.util.Locale

class ExpandableCategoryAdapter(val mContext: Context, val iconShow:Boolean = false) : RecyclerView.Adapter<ExpandableCategoryAdapter.ViewHolder>() {

    companion object {
        private var TYPE_CATEGOTY = 1
    }

    /**
     * Selection model: one entry per parent category, holding its chosen sub-services. Because
     * these are data classes, equality compares all fields, so the removal in addMyCategoryModel
     * matches on both id and name.
     */
    data class myCategorytModel(var catId: String, var subCategories: MutableList<mySubCategorytModel>)
    data class mySubCategorytModel(var subCatId: String, var subCatName: String)

    private var categoryList: List<ServiceGroup> = ArrayList()
    private var myCategorytModelList = mutableListOf<myCategorytModel>()
    private var onClickListener: OnClickListener? = null
    /**
     * Index of the last row whose header was tapped. It is set to -1 at the end of init, meaning
     * no row yet.
     */
    private var expandPos: Int = 0

    /**
     * Toggles one sub-service and returns whether it is selected afterwards. If its category is
     * known, the sub-service is removed or added, and a category left empty is dropped. A new
     * category is accepted only while fewer than 4 are held. For example, with 4 categories
     * selected, picking a sub-service from a fifth shows an info toast and returns false.
     */
    private fun addMyCategoryModel(catId :String, subCatId:String, subCatName:String) : Boolean {
        if (myCategorytModelList.any{it.catId == catId}) {
            val existItem = myCategorytModelList.first{it.catId == catId}
            if (existItem.subCategories.any{it.subCatId == subCatId}) {
                existItem.subCategories.remove(mySubCategorytModel(subCatId,subCatName))
                if (existItem.subCategories.isEmpty()) {
                    myCategorytModelList.remove(existItem)
                }
                return false
            } else {
                existItem.subCategories.add(mySubCategorytModel(subCatId,subCatName))
                return true
            }
        } else {
            if (myCategorytModelList.size < 4) {
                val subCategories = mutableListOf<mySubCategorytModel>()
                subCategories.add(mySubCategorytModel(subCatId,subCatName))
                myCategorytModelList.add(myCategorytModel(catId,subCategories))
                return true
            } else {
                Toasty.info(mContext, "En fazla 4 ana kategori seçilebilir.").show()
                return false
            }
        }
    }

    init {

        // Ids of services already saved on the profile, or null when no profile data exists.
        val servicemanServices = AppcentApplication.clientPreferences.getServicemanProfileData()?.services

        ServiceHelper.getServicesFromCache(mContext,object : IDataListener<List<ServiceGroup>> {
            override fun onDataLoaded(categories: List<ServiceGroup>) {
                categoryList = categories
                // Drop the first group that offers no services
                categories.firstOrNull{it.haveServices == 0}?.let {
                    (categoryList as MutableList<ServiceGroup>).remove(it)
                }
                // Pre-selects every cached sub-service whose id is in the profile list. Since this
                // goes through addMyCategoryModel, the 4-category cap also applies here.
                categories.forEach { category ->
                    category.services!!.forEach { subCategory ->
                        servicemanServices?.firstOrNull { it == subCategory.id }?.let {
                            addMyCategoryModel(subCategory.serviceGroupId!!, subCategory.id!!, subCategory.serviceName!!)
                        }
                    }
                }
            }
        })

        // Sets expandPos to -1 after the load call has been issued.
        notifyDataSetChanged()
        expandPos = -1
    }

    /**
     * Only one row type exists, so this is always the same constant.
     */
    override fun getItemViewType(position: Int): Int {
        return TYPE_CATEGOTY
    }


    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_serviceman_expandable_service_group, parent, false)
        view.setOnClickListener { v ->

        }
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val category = categoryList[position]
        holder.tvTitle.text = category.serviceGroupName.toString()

        if (iconShow) {
            holder.ivImage.visibility = View.VISIBLE
            ImageHelper().loadIconImage("https://cdn.example/resize/7d7ff52476b643ad/300/0/Category/" + category.smallIconUrl, holder.ivImage)
        } else {
            holder.ivImage.visibility = View.GONE
        }

        // Rows are recycled, so the container is collapsed and emptied before the sub-service
        // views are rebuilt. Without this, views from another group would pile up.
        holder.llSubCatContainer.visibility = View.GONE
        holder.llSubCatContainer.removeAllViews()

        category.services!!.forEach { subCategory ->

            val view = LayoutInflater.from(mContext).inflate(R.layout.item_serviceman_expandable_sub_service_group, null, false)

            view?.findViewById<TextView>(R.id.tvTitle)?.let {
                it.text = subCategory.serviceName!!.lowercase(Locale("tr", "TR")).replaceFirstChar { c -> c.titlecase(Locale("tr", "TR")) }
            }

            // The checkbox is set only when this category has a selection entry. Otherwise it
            // keeps the layout's default state.
            myCategorytModelList.firstOrNull{it.catId == subCategory.serviceGroupId!!}?.let {
                view?.findViewById<CheckBox>(R.id.cbSubCategory)?.let { cbListener ->
                    cbListener.isChecked = it.subCategories.firstOrNull{it.subCatId == subCategory.id} != null
                }
            }

            // Tapping a sub-service row toggles it and sets the checkbox from the result, so a
            // rejected fifth category stays unchecked. The header subtitle is then refreshed from
            // the updated model.
            view?.setOnClickListener {
                val res = addMyCategoryModel(subCategory.serviceGroupId!!, subCategory.id!!, subCategory.serviceName!!)
                view.findViewById<CheckBox>(R.id.cbSubCategory).isChecked = res

                myCategorytModelList.firstOrNull{it.catId == subCategory.serviceGroupId!!}?.let {
                    holder.tvSubtitle.text = printSubtitle(it.subCategories)
                } ?: let {
                    holder.tvSubtitle.text = ""
                }
            }
            holder.llSubCatContainer.addView(view)
        }

        // The subtitle is looked up by the group's own id, which is the same key that sub-services
        // store as serviceGroupId.
        myCategorytModelList.firstOrNull{it.catId == category.id}?.let {
            holder.tvSubtitle.text = printSubtitle(it.subCategories)
        } ?: let {
            holder.tvSubtitle.text = ""
        }


        holder.ivArrow.setImageResource(R.drawable.ic_arrow_down)
        // The expand state is local to this bind and captured by the click closure, so each rebind
        // starts collapsed.
        var isExpand = false

        // When a different header is tapped, the old row is rebound, and rebinding collapses it.
        // The listener receives the old and new index, and then this row toggles open or closed.
        // The position used here is the one captured when the row was bound.
        holder.itemView.setOnClickListener { v ->
            if (expandPos != position) {
                notifyItemChanged(expandPos)
                onClickListener?.onClick(expandPos, position)
                expandPos = position
            }

            if (isExpand) {
                holder.llSubCatContainer.visibility = View.GONE
                holder.ivArrow.setImageResource(R.drawable.ic_arrow_down)
                isExpand = false
            } else {
                holder.llSubCatContainer.visibility = View.VISIBLE
                holder.ivArrow.setImageResource(R.drawable.ic_arrow_up)
                isExpand = true
            }
        }
    }

    /**
     * Builds the subtitle text, with a space before each name. More than two entries show the
     * first two plus the count of the rest, so [a,b,c,d] gives " a, b, 2 tane daha". Two or fewer
     * are comma-joined, so [a,b] gives " a, b", and an empty list gives "".
     */
    private fun printSubtitle(selectedSubServiceList:List<mySubCategorytModel>): String {
        var title = ""
        if (selectedSubServiceList.size > 2) {

            for (i in 0..1) {
                title += " " + selectedSubServiceList[i].subCatName + ","
            }

            title += " ${selectedSubServiceList.size - 2} tane daha"
        } else {
            for (i in 0 until selectedSubServiceList.size) {
                title += " " + selectedSubServiceList[i].subCatName
                if (i < selectedSubServiceList.size - 1) {
                    title += ","
                }
            }
        }

        return title
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    interface OnClickListener {
        fun onClick(beforePos: Int, pos: Int)
    }


    /**
     * Flattens the selected sub-service ids of all categories, with duplicates removed.
     */
    fun getSelectedSubCategoryIdList() : MutableList<String> {
        val list = ArrayList<String>()
        this.myCategorytModelList.forEach {
            it.subCategories.forEach {
                list.add(it.subCatId)
            }
        }
        return list.distinct().toMutableList()
    }


    /**
     * Looks up each child view once per holder, so binds do not search the view tree again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImage = itemView.findViewById<View>(R.id.ivImage) as ImageView
        val tvTitle = itemView.findViewById<View>(R.id.tvTitle) as TextView
        val tvSubtitle = itemView.findViewById<View>(R.id.tvSubtitle) as TextView
        val ivArrow = itemView.findViewById<View>(R.id.ivArrow) as ImageView
        val llSubCatContainer = itemView.findViewById<View>(R.id.llSubCatContainer) as LinearLayout
    }
}
