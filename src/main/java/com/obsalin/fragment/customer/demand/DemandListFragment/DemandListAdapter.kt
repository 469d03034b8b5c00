/*
 * Binds a list of DemandCard items into rows of item_customer_demand. Category and location text
 * come from callback-based ServiceHelper lookups, while the status, billboard and image views are
 * set from the card's statusId and activity counts. onCreateViewHolder inflates a row and
 * ViewHolder looks up its views once, then onBindViewHolder fills them for each position. Taps on
 * the row and on the more button pass the card id to listeners registered through setMoreListener
 * and setItemClickListener, and nothing happens while a listener is unset.
 */
package com.obsalin.fragment.customer.demand.DemandListFragment

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.UserLocation
import com.obsalin.model.customer.demand.DemandCard
import com.obsalin.model.hash.HashCategory
import com.obsalin.utils.IDataListener
import com.obsalin.utils.ImageHelper.ImageHelper
import com.obsalin.utils.ImageHelper.ProfileImageHelper
import com.obsalin.utils.StringTools

class DemandListAdapter(
    private val context: Context,
    var demandList: List<DemandCard>?,
) :
    RecyclerView.Adapter<DemandListAdapter.ViewHolder>() {
    /**
     * Read at click time rather than at bind time, so a listener set after rows are bound still
     * receives their clicks.
     */
    private var btnMoreListener: OnMoreInterface? = null
    private var itemClickedListener: ItemClickListener? = null


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Assumes demandList is non-null whenever a row is bound, which holds while getItemCount
        // reports a positive size.
        val itemModel = demandList!![position]


        // These views are written only inside onDataLoaded, whenever ServiceHelper delivers the
        // HashCategory.
        ServiceHelper.getServiceNameWithId(context, itemModel.mainCategoryId, itemModel.subCategoryId, object : IDataListener<HashCategory> {
            override fun onDataLoaded(data: HashCategory) {
                holder.tvCategory.text = data.mainServiceName

                holder.tvSubCategory.text = data.serviceName.toString()

                with(ImageHelper()) {
                    // The icon address is a fixed resize path with data.placeholder appended.
                    loadIconImage("https://cdn.demandapp.example/resize/RESIZE_KEY/300/0/Category/" + data.placeholder,holder.ivCategoryPlaceholder)
                }
            }
        })


        ServiceHelper.getLocationWithId(context, itemModel.cityId, itemModel.countyId, object : IDataListener<UserLocation> {
            override fun onDataLoaded(demandLocation: UserLocation) {
                // Shown as county, then " / ", then city, each passed through
                // StringTools.capitalizeFirstCharacters.
                holder.tvLocation.text =  StringTools.capitalizeFirstCharacters(demandLocation.countyName.toString()) + " / " + StringTools.capitalizeFirstCharacters(demandLocation.cityName.toString())
            }
        })

        holder.tvDate.text = itemModel.updateDate

        // Two fixed status ids get their own branches, and any other value falls to the else. Each
        // branch sets the visibility of tvBillboard and ivPlaceholder itself because recycled
        // holders keep whatever an earlier row set.
        if (itemModel.statusId == "lnH1Ud6xztg=") {
            holder.tvBillboard?.setTextColor(Color.parseColor("#9b9b9b"))
            if (itemModel.isPublishBillBoard) {
                // Restores the layout's original text, since the second status branch overwrites
                // tvBillboard.text.
                holder.tvBillboard.text = holder.defaultBillboardText
                holder.tvBillboard.visibility = View.VISIBLE
                holder.tvBillboard?.gravity = Gravity.CENTER
            } else {
                holder.tvBillboard.visibility = View.GONE
            }

            // With zero bargaining the placeholder is hidden and a red label shows. Otherwise a
            // mail icon shows and the label counts unread messages if there are any, else
            // bargaining, e.g. 3 bargaining and 0 unread gives "3 Usta Görüşmesi", while 3 and 2
            // gives "2 Yeni Mesaj".
            if (itemModel.activityCount?.activeServicemanBargainingCount!! == 0) {
                holder.ivPlaceholder?.visibility = View.GONE
                holder.tvStatus.setTextColor(Color.parseColor("#ff7d8d"))
                holder.tvStatus.text = "Usta Görüşmesi Yok"
            } else {
                holder.ivPlaceholder?.visibility = View.VISIBLE
                // Cleared because the second status branch puts a circular border background on
                // this same view.
                holder.ivPlaceholder.background = null
                holder.ivPlaceholder.setImageResource(R.drawable.ic_email_gray)

                if (itemModel.activityCount?.unReadMessageCount!! == 0) {
                    holder.tvStatus.setTextColor(Color.parseColor("#9b9b9b"))
                    holder.tvStatus.text = itemModel.activityCount?.activeServicemanBargainingCount!!.toString() + " Usta Görüşmesi"
                } else {
                    holder.tvStatus.setTextColor(Color.parseColor("#7ed321"))
                    holder.tvStatus.text = itemModel.activityCount?.unReadMessageCount!!.toString() + " Yeni Mesaj"
                }
            }
        }

        else if (itemModel.statusId == "U2tto5SMPfg=") {
            // Second status: the billboard text is shown green and left-aligned, and the
            // placeholder shows the completed serviceman's photo inside a border.
            holder.tvBillboard?.setTextColor(Color.parseColor("#7ed321")); holder.tvBillboard?.visibility = View.VISIBLE
            holder.tvBillboard?.text = "ile Tamamlandı"
            holder.tvBillboard?.gravity = Gravity.LEFT
            holder.ivPlaceholder?.visibility = View.VISIBLE
            holder.ivPlaceholder?.setBackgroundResource(R.drawable.image_circle_border_gray)
            ProfileImageHelper().servicemanCircularImage(itemModel.completedServiceman?.photoId.toString(), holder.ivPlaceholder)

          holder.tvStatus.setTextColor(Color.parseColor("#9b9b9b"))
            // The status line carries the completed serviceman's first and last name.
            holder.tvStatus.text = itemModel.completedServiceman?.firstName + " " + itemModel.completedServiceman?.lastName + " "
        }
        else {
            // Any other status hides the billboard. Zero bargaining shows a red cancelled label,
            // and a nonzero count repeats the message logic of the first branch.
            holder.tvBillboard.visibility= View.GONE

            if (itemModel.activityCount?.activeServicemanBargainingCount!! == 0) {
                holder.ivPlaceholder?.visibility = View.GONE
                holder.tvStatus.setTextColor(Color.parseColor("#ff3b30"))
                holder.tvStatus.text = "İptal Edildi"
            } else {

                holder.ivPlaceholder?.visibility = View.VISIBLE
                holder.ivPlaceholder.background = null
                holder.ivPlaceholder.setImageResource(R.drawable.ic_email_gray)
                
                if (itemModel.activityCount?.unReadMessageCount!! == 0) {
                    holder.tvStatus.setTextColor(Color.parseColor("#9b9b9b"))
                    holder.tvStatus.text = itemModel.activityCount?.activeServicemanBargainingCount!!.toString() + " Usta Görüşmesi"
                } else {
                    holder.tvStatus.setTextColor(Color.parseColor("#7ed321"))
                    holder.tvStatus.text = itemModel.activityCount?.unReadMessageCount!!.toString() + " Yeni Mesaj"
                }
            }
        }

        // Reattached on every bind so each listener captures this position's itemModel and sends
        // its id.
        holder.btnMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (btnMoreListener != null) {
                    btnMoreListener!!.onClick(v, itemModel.id!!)
                }
            }


        })
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (itemClickedListener != null) {
                    itemClickedListener!!.onClick(itemModel.id!!)
                }
            }


        })


    }


    /**
     * attachToRoot is false because RecyclerView adds the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_customer_demand, parent, false)
        )
    }


    override fun getItemCount(): Int {
        // A null list counts as empty.
        return demandList?.size ?: 0
    }


    fun setMoreListener(btnMoreListener: OnMoreInterface) {
        this.btnMoreListener = btnMoreListener
    }

    fun setItemClickListener(listener: ItemClickListener) {
        this.itemClickedListener = listener
    }


    interface OnMoreInterface {
        fun onClick(view: View, id: String)

    }
    interface ItemClickListener {
        fun onClick(id: String)
    }


    /**
     * Looks up each view once per holder so that binding does no view searches.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCategoryPlaceholder = itemView.findViewById<ImageView>(R.id.ivCategoryPlaceholder)
        val tvCategory : TextView = itemView.findViewById(R.id.tvCategory)
        val tvSubCategory : TextView = itemView.findViewById(R.id.tvSubCategory)
        val tvLocation : TextView = itemView.findViewById(R.id.tvLocation)
        val ivPlaceholder = itemView.findViewById<ImageView>(R.id.ivPlaceholder)
        val tvStatus : TextView = itemView.findViewById(R.id.tvStatus)
        val tvBillboard : TextView = itemView.findViewById(R.id.tvBillboard)
        /**
         * Captured at construction, before any bind changes the text, so it keeps the layout's
         * value for later restoring.
         */
        val defaultBillboardText : CharSequence = tvBillboard.text
        val tvDate : TextView = itemView.findViewById(R.id.tvDate)

        val btnMore : ImageView = itemView.findViewById(R.id.ivMore)
    }


}
