/*
 * Shows reference job photos in a RecyclerView, optionally preceded by one 'Add' cell at position
 * 0. Both cell kinds inflate the same layout and differ only in holder class: view type 0 is the
 * add cell and 1 is a photo. Assigning isEditable, isAddable or images triggers
 * notifyDataSetChanged, so every visible cell is rebound. Taps go to viewerListener, and a tap on
 * a photo or the add cell first turns isEditable off, which hides every close icon before the
 * listener runs.
 */
package com.obsalin.adapter.serviceman

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.model.ReferenceJobs
import com.obsalin.utils.ImageHelper.ImageHelper

class ReferenceJobsImageViewerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Decides whether each photo cell shows its close icon. Any assignment rebinds all cells, even
     * when the value is unchanged.
     */
    var isEditable: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // 'Add' button cell is added to the list as a first item if it is true
    var isAddable: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Holds a copy of the assigned list's elements, so later changes to the caller's list are not
     * shown until images is assigned again.
     */
    private val _images = mutableListOf<ReferenceJobs>()
    var images: List<ReferenceJobs>
        get() = _images
        set(value) {
            _images.clear()
            _images.addAll(value)
            notifyDataSetChanged()
        }

    var viewerListener: ReferenceJobsImageImageViewerListener? = null

    private val imageHelper = ImageHelper()

    override fun getItemViewType(position: Int): Int {
        // Only position 0 can be the add cell, and only while isAddable is true. For example,
        // isAddable with three images gives view types 0, 1, 1, 1.
        return if (isAddable && position == 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_serviceman_referencejob_cell, parent, false)
        // Both types share one layout, so the add holder finds the same three image views as a
        // photo holder.
        return if (viewType == 0) AddViewHolder(view) else PhotoViewHolder(view)
    }

    /**
     * The add cell counts as one extra item, so an empty images list with isAddable true still
     * shows one cell.
     */
    override fun getItemCount() =
        if (isAddable) {
            images.size + 1
        } else {
            images.size
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == 0) {
            (holder as AddViewHolder).bind()
        } else {
            // Moves past the add cell so pos indexes images. For example, adapter position 2 with
            // isAddable maps to images[1], and that index, not the adapter position, is passed to
            // bind.
            val pos = if (isAddable) {
                position - 1
            } else {
                position
            }
            (holder as PhotoViewHolder).bind(images[pos], pos)
        }
    }

    inner class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivRef: ImageView =
            view.findViewById(R.id.imageView)

        private val ivStatus: ImageView =
            view.findViewById(R.id.infoImageView)

        private val ivAction: ImageView =
            view.findViewById(R.id.actionImageView)

        fun bind(item: ReferenceJobs, position: Int) {

            // Holders are recycled, so the close icon is set again on every bind.
            ivAction.setImageResource(R.drawable.ic_ref_close_green)
            if (isEditable) {
                ivAction.visibility = View.VISIBLE
                ivAction.setOnClickListener {
                    // The listener receives the item captured at bind time.
                    viewerListener?.onActionClick(item)
                }
            } else {
                ivAction.visibility = View.GONE
            }

            ivRef.visibility = View.VISIBLE
            imageHelper.loadServicemanReferanceJobRoundedImage(item.photoId, null, ivRef)

            // Setting isEditable first rebinds every cell and hides the close icons. The listener
            // then receives the whole list and the image index, not the adapter position.
            ivRef.setOnClickListener {
                isEditable = false
                viewerListener?.onImageClick(images, position)
            }
            // Starts hidden, so a recycled holder does not keep the status icon of an earlier
            // item.
            ivStatus.visibility = View.GONE
            // Status 2 alone keeps the photo fully opaque with no icon. Statuses 1, 4 and 5 dim it
            // and show the pending icon, 3, 6 and 8 dim it and show the rejection icon, and 7 dims
            // it with no icon.
            when (item.photoStatus) {
                1 -> {
                    ivRef.alpha = 0.5f
                    ivStatus.visibility = View.VISIBLE
                    imageHelper.loadServicemanReferanceJobRoundedImage(
                        null,
                        R.drawable.ic_referance_job_pending,
                        ivStatus
                    )
                }
                2 -> {
                    ivRef.alpha = 1f
                    ivStatus.visibility = View.GONE
                }
                3 -> {
                    ivRef.alpha = 0.5f
                    ivStatus.visibility = View.VISIBLE
                    imageHelper.loadServicemanReferanceJobRoundedImage(
                        null,
                        R.drawable.ic_referance_job_rejection,
                        ivStatus
                    )
                }
                4 -> {
                    ivRef.alpha = 0.5f
                    ivStatus.visibility = View.VISIBLE
                    imageHelper.loadServicemanReferanceJobRoundedImage(
                        null,
                        R.drawable.ic_referance_job_pending,
                        ivStatus
                    )
                }
                5 -> {
                    ivRef.alpha = 0.5f
                    ivStatus.visibility = View.VISIBLE
                    imageHelper.loadServicemanReferanceJobRoundedImage(
                        null,
                        R.drawable.ic_referance_job_pending,
                        ivStatus
                    )
                }
                6 -> {
                    ivRef.alpha = 0.5f
                    ivStatus.visibility = View.VISIBLE
                    imageHelper.loadServicemanReferanceJobRoundedImage(
                        null,
                        R.drawable.ic_referance_job_rejection,
                        ivStatus
                    )
                }
                7 -> {
                    ivRef.alpha = 0.5f
                    ivStatus.visibility = View.GONE
                }
                8 -> {
                    ivRef.alpha = 0.5f
                    ivStatus.visibility = View.VISIBLE
                    imageHelper.loadServicemanReferanceJobRoundedImage(
                        null,
                        R.drawable.ic_referance_job_rejection,
                        ivStatus
                    )
                }
            }
        }
    }

    inner class AddViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val imageView: ImageView =
            view.findViewById(R.id.imageView)
        private val infoImageView: ImageView =
            view.findViewById(R.id.infoImageView)
        private val actionImageView: ImageView =
            view.findViewById(R.id.actionImageView)

        fun bind() {
            // The shared layout's status and close views are hidden because the add cell shows
            // only the camera drawable.
            infoImageView.visibility = View.GONE
            actionImageView.visibility = View.GONE
            imageView.setImageResource(R.drawable.ic_add_referance_camera)
            imageView.setOnClickListener {
                // Turns editing off before notifying, the same as a photo tap.
                isEditable = false
                viewerListener?.onAddRefClick()
            }
        }
    }
}
