/*
 * A LinearLayout that lays out up to six reference-job photos in a three-column grid, built
 * entirely in code. setupView keeps the last six jobs. checkList then puts an "add" cell in front
 * for non-customers and pads the list with filler cells until every row is full. setupCell
 * rebuilds all child views from that list. isEditMode reruns setupCell on the stored itemList so
 * the action icons appear or disappear. Taps are reported through the listener given to
 * setServiceListener.
 */
package com.obsalin.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.model.ReferenceJobs
import com.obsalin.utils.ImageHelper.ImageHelper
import kotlin.math.ceil

class ReferanceJobCardView : LinearLayout {
    /**
     * Set by checkList and reused by isEditMode. It stays 0 until setupView runs, so toggling edit
     * mode before that builds an empty layout.
     */
    private var rowCount: Int = 0
    /**
     * Index into the list built by returnImageList, written just before onImageClick reads it.
     */
    var clickedPos: Int = 0
    private var referenceJobsListener: ReferenceJobsListener? = null
    /**
     * Read once, when the view is constructed. Later changes to the preference do not affect this
     * view.
     */
    private var isCustomer: Boolean = AppcentApplication.clientPreferences.isCustomer

    interface ReferenceJobsListener {
        fun onActionClick(job: ReferenceJobs?)
        fun onAddRefClick()
        fun onImageClick(refJobsList: List<ReferenceJobs>?, pos: Int)
    }

    private val referenceJobsList: MutableList<ReferenceJobs> = ArrayList<ReferenceJobs>()
    private var isEditMode: Boolean = false
    private var itemList: List<ReferenceJobs> = ArrayList<ReferenceJobs>()

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    fun setServiceListener(referenceJobsListener: ReferenceJobsListener) {
        this.referenceJobsListener = referenceJobsListener
    }

    fun isEditMode(isEdit: Boolean) {
        isEditMode = isEdit
        setupCell(
            row = rowCount,
            col = 3,
            items = itemList
        )
    }

    fun setupView(refJobList: List<ReferenceJobs>?) {
        referenceJobsList.clear()
        if (refJobList != null)
            referenceJobsList.addAll(refJobList)

        // Drops items from the front, so the last six are kept. For example, with eight jobs the
        // first two are removed.
        if (referenceJobsList.size > 6) {
            val removeCount = referenceJobsList.size - 6
            for (i in 0 until removeCount) {
                referenceJobsList.removeAt(0)
            }
        }

        // checkList adds cells into referenceJobsList itself, and itemList ends up pointing at
        // that same list.
        checkList(referenceJobsList)
    }

    private fun checkList(list: MutableList<ReferenceJobs>) {
        // id -101 marks the "add" cell, id -1 an empty filler cell
        if (!isCustomer) {
            // With six real jobs no add cell is inserted. Index 0 makes the add cell the first
            // cell of the grid.
            if (list.size < 6) {
                val addItem = ReferenceJobs(id = -101, photoId = "", userId = -101)
                list.add(0, addItem)
            }
        }

        // Pads the list to whole rows of three. For example, four jobs plus the add cell make five
        // items, giving rowCount 2, remainCell 1 and one filler. An empty customer list gives 0
        // rows and no fillers.
        rowCount = ceil(list.size.toDouble() / 3).toInt()
        val remainCell = (rowCount * 3) - list.size
        for (i in 1..remainCell) {
            val item = ReferenceJobs(id = -1, photoId = "", userId = -1)
            list.add(item)
        }

        itemList = list
        setupCell(
            row = rowCount,
            col = 3,
            items = list
        )
    }

    private fun setupCell(row: Int, col: Int, items: List<ReferenceJobs>) {
        var pos = 0

        // Clears the previous grid so that repeated calls from setupView and isEditMode replace it
        // instead of stacking.
        this@ReferanceJobCardView.removeAllViews()

        val mainLayout = LinearLayout(context)
        val paramOut = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        mainLayout.setLayoutParams(paramOut)
        mainLayout.setPadding(3, 3, 3, 3)
        mainLayout.setOrientation(LinearLayout.VERTICAL)

        for (i in 0 until row) {
            // After checkList the size is a multiple of three, so this stops the loop only when
            // the list is empty.
            if ((items.size - 1) <= 0) break

            val layoutRow = LinearLayout(context)
            // Height 0 with weight 1 shares the vertical space equally among the rows.
            val paramRow = LayoutParams(
                LayoutParams.MATCH_PARENT,
                0,
                1f
            )
            layoutRow.setLayoutParams(paramRow)
            layoutRow.setOrientation(LinearLayout.HORIZONTAL)
            (layoutRow.getLayoutParams() as LayoutParams).weight = 1f

            for (j in 0 until col) {
                if ((items.size - 1) <= 0) break
                val modelObject = items[pos]
                val cell = FrameLayout(context)
                val param =
                    LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT,
                        1f
                    )
                param.width = LayoutParams.MATCH_PARENT
                // Uses the whole screen width, not this view's width. For example, on a 1080 px
                // wide screen each cell is 308 px tall.
                param.height = (widthHeight.width / 3.5).toInt()
                cell.setLayoutParams(param)
                val view: View = LayoutInflater.from(context)
                    .inflate(R.layout.item_referance_work_image, null, false)
                // Filler cells (id -1) match neither branch, so they keep the inflated layout with
                // no image and no click listeners.
                if (modelObject.id == -101) {
                    view.findViewById<ImageView>(R.id.ivRef).setImageResource(R.drawable.ic_referance_job_add)
                    view.findViewById<ImageView>(R.id.ivRef)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                referenceJobsListener?.onAddRefClick()
                            }
                        })
                } else if (modelObject.id != -1) {
                    // The !! throws if a real job arrives with a null photoId.
                    ImageHelper().loadServicemanReferanceJobRoundedImage(
                        modelObject.photoId!!.toString(), null,
                        view.findViewById(R.id.ivRef)
                    )
                    setPhotoStatus(modelObject.photoStatus, view)

                    view.findViewById<ImageView>(R.id.ivRef)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view1: View) {
                                // In edit mode, taps on the photo are ignored and only the action
                                // icon responds.
                                if (!isEditMode) {
                                    // Kotlin evaluates arguments left to right, so returnImageList
                                    // updates clickedPos before clickedPos is read as the second
                                    // argument.
                                    referenceJobsListener?.onImageClick(
                                        returnImageList(items, modelObject),
                                        clickedPos
                                    )
                                }
                            }
                        })

                    view.findViewById<ImageView>(R.id.ivAction)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                referenceJobsListener?.onActionClick(modelObject)
                            }

                        })
                }

                cell.addView(view)
                layoutRow.addView(cell)
                pos++
            }
            mainLayout.addView(layoutRow)
        }
        this@ReferanceJobCardView.addView(mainLayout)
    }

    /**
     * Keeps only the items whose photoId is not empty, which excludes the add and filler cells,
     * and sets clickedPos to the tapped item's index in that list. For example, with [add, A, B,
     * filler], tapping B returns [A, B] and sets clickedPos to 1. Items are matched by id, so if
     * ids repeat the last match wins.
     */
    private fun returnImageList(
        list: List<ReferenceJobs>,
        item: ReferenceJobs
    ): MutableList<ReferenceJobs> {
        val retList = mutableListOf<ReferenceJobs>()
        for (i in 0 until list.size) {
            if (list[i].photoId != "") {
                retList.add(list[i])
                if (list[i].id == item.id) {
                    clickedPos = retList.size - 1
                }
            }
        }
        return retList
    }

    /**
     * The action icon is visible only for a non-customer in edit mode. This is why isEditMode must
     * rebuild the cells.
     */
    private fun setPhotoStatus(photoStatus: Int, view: View?) {
        if (isCustomer) {
            view?.findViewById<ImageView>(R.id.ivAction)?.visibility = GONE
        } else {
            if (isEditMode) {
                view?.findViewById<ImageView>(R.id.ivAction)?.visibility = VISIBLE
            } else {
                view?.findViewById<ImageView>(R.id.ivAction)?.visibility = GONE
            }
        }

        // Any status other than 1, 2 or 3 leaves the alpha and the status icon as the layout
        // inflates them.
        when (photoStatus) {
            // pending
            1 -> {
                view?.findViewById<ImageView>(R.id.ivRef)?.alpha = 0.5f
                view?.findViewById<ImageView>(R.id.ivStatus)?.visibility = VISIBLE
                ImageHelper().loadServicemanReferanceJobRoundedImage(
                    null, R.drawable.ic_referance_job_pending,
                    view?.findViewById(R.id.ivStatus)
                )
                view?.findViewById<ImageView>(R.id.ivAction)
                    ?.setImageResource(R.drawable.ic_ref_close_green)
            }

            // approved
            2 -> {
                view?.findViewById<ImageView>(R.id.ivRef)?.alpha = 1.0f
                view?.findViewById<ImageView>(R.id.ivStatus)?.visibility = GONE
                view?.findViewById<ImageView>(R.id.ivAction)
                    ?.setImageResource(R.drawable.ic_ref_close_green)
            }

            // rejected
            3 -> {
                view?.findViewById<ImageView>(R.id.ivRef)?.alpha = 0.5f
                view?.findViewById<ImageView>(R.id.ivStatus)?.visibility = VISIBLE
                ImageHelper().loadServicemanReferanceJobRoundedImage(
                    null, R.drawable.ic_referance_job_rejection,
                    view?.findViewById(R.id.ivStatus)
                )
                view?.findViewById<ImageView>(R.id.ivAction)
                    ?.setImageResource(R.drawable.ic_ref_close_green)
            }
        }
    }

    /**
     * Recomputed from the display metrics on every access, once per cell, in raw pixels.
     */
    private val widthHeight: PhoneWidhtHeight
        get() {
            val mDisplayMetrics: DisplayMetrics = context.resources.displayMetrics
            val mDeviceHeight: Int = mDisplayMetrics.heightPixels
            val mDeviceWidth: Int = mDisplayMetrics.widthPixels

            return PhoneWidhtHeight(mDeviceWidth, mDeviceHeight)
        }

    private data class PhoneWidhtHeight(
        var width: Int,
        var height: Int
    )
}
