/*
 * Renders a two-level service picker: service groups appear as header rows, and each holds a
 * nested list that reuses this adapter for its services. itemList mixes ServiceGroup and Service
 * objects, and each row's type is picked by its runtime class. When isComeFav is set, tapping a
 * group row expands or collapses its nested list. Tapping a service row records the parent group
 * and the service in the shared DemandDetailModel instance, then opens DemandLocationFragment on
 * fm's back stack.
 */
package com.obsalin.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.model.Service
import com.obsalin.model.ServiceGroup
import com.obsalin.utils.ImageHelper.ImageHelper
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandLocation.DemandLocationFragment
import com.obsalin.fragment.customer.createDemandNew.SelectedService
import com.obsalin.helper.NavigationHelper

/**
 * category is the parent group handed to service rows. It stays null for the top-level adapter and
 * is set for each nested one.
 */
class SearchCategoryAdapter(
    val context: Context,
    val fm: FragmentManager, val isComeFav: Boolean,
    var category: ServiceGroup? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var itemList: MutableList<Any> = mutableListOf()


    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    fun setItemList(itemList: MutableList<Any>) {
        this.itemList = itemList
        notifyDataSetChanged()
    }

    /**
     * For example, a ServiceGroup at position 0 gives 1 and a Service gives 2. Any other object
     * gives -1.
     */
    override fun getItemViewType(position: Int): Int {

        if (itemList[position] is ServiceGroup) return TYPE_CATEGOTY
        if (itemList[position] is Service) return TYPE_SUB_CATEGOTY

        return -1
    }

    override fun getItemCount(): Int {
        if (itemList.size > 0)

            return itemList.size

        return 0

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_CATEGOTY -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_search_category, parent, false)
                CategoryViewHolder(itemView)
            }

            TYPE_SUB_CATEGOTY -> {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_service_category, parent, false)
                SubCategoryViewHolder(itemView)
            }

            else -> {
                // unknown view type
                (null)!!
            }
        }


    }

    /**
     * The casts rely on getItemViewType having chosen the holder type from the same item's class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_CATEGOTY -> (holder as CategoryViewHolder).showView(position, itemList[position] as ServiceGroup)
            TYPE_SUB_CATEGOTY -> (holder as SubCategoryViewHolder).showView(position, itemList[position] as Service, category)
        }
    }

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivImage = itemView.findViewById<ImageView>(R.id.ivImage)
        private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val ivArrow = itemView.findViewById<ImageView>(R.id.ivArrow)
        val rvSubList = itemView.findViewById<RecyclerView>(R.id.rvSubList)

        fun showView(position: Int, item: ServiceGroup) {
            tvTitle.text = item.serviceGroupName
            ivImage.visibility = View.VISIBLE
            ivArrow?.setImageResource(R.drawable.ic_plus_small)
            // Each bind starts collapsed with the plus icon. isExpand is local to this bind, so
            // the click listener tracks expansion only until the row is bound again.
            if (isComeFav) {
                ivArrow.visibility = View.VISIBLE
                rvSubList.visibility = View.GONE

                var isExpand = false
                itemView.setOnClickListener {


                    if (isExpand) {
                        rvSubList?.visibility = View.GONE
                        ivArrow?.setImageResource(R.drawable.ic_plus_small)
                        isExpand = false
                    } else {
                        rvSubList?.visibility = View.VISIBLE
                        ivArrow?.setImageResource(R.drawable.ic_minus_small)
                        isExpand = true
                    }

                }
            } else {
                // Without isComeFav the arrow is hidden and no click listener is set here. The
                // nested list's visibility is left as the layout or a previous bind set it.
                ivArrow.visibility = View.GONE
            }
              // The icon address is the group's smallIconUrl appended to a fixed image base
              // address.
              var imgUrl="https://cdn.example/resize/7d7ff52476b643ad/80/0/Category/"+item.smallIconUrl
              ImageHelper().loadIconImage(
                  imgUrl,
            ivImage)
            val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            rvSubList.layoutManager = layoutManager

            // A fresh nested adapter is built on every bind, and this group is passed as category
            // so its service rows know their parent.
            val adapter = SearchCategoryAdapter(context, fm, isComeFav, item)
            adapter.setItemList(item.services as MutableList<Any>)
            rvSubList.adapter = adapter
        }
    }


    inner class SubCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvServiceCategory = itemView.findViewById<TextView>(R.id.tvServiceCategory)

        fun showView(position: Int, subService: Service, category: ServiceGroup?) {
            tvServiceCategory.text = subService.serviceName.toString()

            // Both selections are written to DemandDetailModel.newInstance before
            // DemandLocationFragment is added. With a null category, category?.id.toString()
            // yields the text "null".
            itemView.setOnClickListener {
                DemandDetailModel.newInstance.cat = SelectedService(
                    category?.id.toString(), category?.serviceGroupName.toString()
                )

                DemandDetailModel.newInstance.subCat = SelectedService(
                    subService.id.toString(), subService.serviceName.toString()
                )

                NavigationHelper.addFragmentWithBackStack(fm, DemandLocationFragment.newInstance())

            }

        }

    }


    /**
     * These are the row type codes that getItemViewType returns and that onCreateViewHolder and
     * onBindViewHolder match on.
     */
    companion object {
        private var TYPE_CATEGOTY = 1
        private var TYPE_SUB_CATEGOTY = 2
    }

}
