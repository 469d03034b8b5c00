/*
 * Binds a RecyclerView grid of image tiles from a shared items list that may hold an add
 * placeholder at index 0. insertItem and removeItem edit the list, run checkAdd to restore the
 * placeholder, report emptiness to the EmptyListener, and rebind every row. getItemCount drops the
 * placeholder once the list grows past limit. onBindViewHolder loads each tile with Picasso by its
 * type and sends clicks to ImageGridViewerListener, while viewer mode never adds the placeholder
 * or shows the action icon.
 */
package com.obsalin.view.ImageGridViewer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.obsalin.R
import com.obsalin.utils.ImageHelper.ImageTransformation
import com.obsalin.view.ImageGridViewer.ImageGridViewerModel.ImageType

/**
 * The adapter adds and removes entries on the list it is given, so the caller's list reference
 * sees the same changes.
 */
class ImageGridViewerAdapter(context: Context, private var items: MutableList<ImageGridViewerModel>, private var isViewer : Boolean = false, private val limit : Int = 6) : RecyclerView.Adapter<ImageGridViewerAdapter.ViewHolder>() {
    /**
     * Read only while binding, so a change shows once rows are rebound, because the isEditMode
     * setter does not notify.
     */
    private var isEditMode: Boolean = false
    private var emptyListener : EmptyListener? = null
    private var imageGridViewerListener: ImageGridViewerListener? = null

    interface ImageGridViewerListener {
        fun onAddImage()
        fun onImage(position : Int)
        fun onAction(position : Int)
    }

    fun isEditMode(isEditMode: Boolean) {
        this.isEditMode = isEditMode
    }

    fun insertItem(item: ImageGridViewerModel) {
        // Runs before the add, so the placeholder check sees the old size.
        checkAdd()
        items.add(item)
        if (emptyListener != null)
            // A size of one or less counts as empty, which covers a list holding only the
            // placeholder.
            emptyListener!!.isEmpty(items.size <= 1)
        notifyDataSetChanged()
    }

    fun removeItem(position : Int) {
        items.removeAt(position)
        // Runs after the removal so a list that fell below limit gets its placeholder back; with
        // limit 6 and five images left, it reinserts one, giving six entries.
        checkAdd()
        if (emptyListener != null)
            emptyListener!!.isEmpty(items.size <= 1)
        notifyDataSetChanged()
    }

    init {
        // A non-empty list passed in here gets a placeholder only later, when insertItem or
        // removeItem calls checkAdd.
        if (items.isEmpty() && !isViewer)
            items.add(0, ImageGridViewerModel(ImageType.ADD, ""))
    }

    fun setEmptyListener(listener: EmptyListener){
        this.emptyListener = listener
    }

    private fun checkAdd() {
        // Inserts only when not a viewer, below limit and with no placeholder already at the
        // front, so the placeholder is never duplicated.
        if (!isViewer && items.size < limit && (items.isEmpty() || items[0].type != ImageType.ADD))
            items.add(0, ImageGridViewerModel(ImageType.ADD, ""))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = items[position]
        // Views are recycled, so alpha and the status badge are reset before each bind.
        holder.ivPlaceholder.alpha = 1f
        holder.ivStatus.visibility = View.GONE
        if (data.type == ImageType.ADD) {
            Picasso.get()?.load(R.drawable.ic_add_referance_camera)?.into(holder.ivPlaceholder)
            holder.ivAction.visibility = View.GONE
            holder.ivStatus.visibility = View.GONE

            holder.ivPlaceholder.setOnClickListener {
                if (imageGridViewerListener != null)
                    imageGridViewerListener?.onAddImage()
            }
        } else if (data.type == ImageType.IMAGE){
            if (isEditMode && !isViewer)
                holder.ivAction.visibility = View.VISIBLE
            else
                holder.ivAction.visibility = View.GONE

            Picasso.get()?.load("https://cdn.example/resize/YOUR_RESIZE_KEY/80/0/demandcard/" + data.path)?.fit()?.centerCrop()
                ?.transform(ImageTransformation(ImageTransformation.TransformType.RoundedTransform, 40))?.into(holder.ivPlaceholder)

            // A null status also reaches setupStatus, which changes nothing for null.
            if (data.status == null || data.status != -1)
                setupStatus(holder, data.status)

            // The captured position indexes items including any placeholder, and it stays in step
            // because every edit rebinds all rows.
            holder.ivPlaceholder.setOnClickListener {
                if (imageGridViewerListener != null)
                    imageGridViewerListener?.onImage(position)
            }

            holder.ivAction.setOnClickListener {
                if (imageGridViewerListener != null)
                    imageGridViewerListener?.onAction(position)
            }
        } else {
            if (isEditMode && !isViewer)
                holder.ivAction.visibility = View.VISIBLE
            else
                holder.ivAction.visibility = View.GONE

            // The remaining type, BASE64, loads data.path as a local file with the same crop and
            // corner rounding.
            Picasso.get()?.load("file://" + data.path)?.fit()?.centerCrop()
                ?.transform(ImageTransformation(ImageTransformation.TransformType.RoundedTransform, 40))?.into(holder.ivPlaceholder)

            if (data.status == null || data.status != -1)
                setupStatus(holder, data.status)

            holder.ivPlaceholder.setOnClickListener {
                if (imageGridViewerListener != null)
                    imageGridViewerListener?.onImage(position)
            }

            holder.ivAction.setOnClickListener {
                if (imageGridViewerListener != null)
                    imageGridViewerListener?.onAction(position)
            }
        }
    }

    /**
     * Status 1 and 3 dim the tile to half opacity and show a badge drawable, 2 restores full
     * opacity with no badge, and any other value leaves the reset state.
     */
    private fun setupStatus(holder: ViewHolder, photoStatus: Int?) {
        if (photoStatus != null && photoStatus == 1) {
            holder.ivPlaceholder.alpha = 0.5f
            holder.ivStatus.visibility = View.VISIBLE
            Picasso.get()?.load(R.drawable.ic_referance_job_pending)?.into(holder.ivStatus)
        } else if (photoStatus != null && photoStatus == 2) {
            holder.ivPlaceholder.alpha = 1f
            holder.ivStatus.visibility = View.GONE
        } else if (photoStatus != null && photoStatus == 3) {
            holder.ivPlaceholder.alpha = 0.5f
            holder.ivStatus.visibility = View.VISIBLE
            Picasso.get()?.load(R.drawable.ic_referance_job_rejection)?.into(holder.ivStatus)
        }
    }

    fun setImageViewerListener(imageGridViewerListener: ImageGridViewerListener) {
        this.imageGridViewerListener = imageGridViewerListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val mView = LayoutInflater.from(parent.context).inflate(R.layout.image_grid_viewer_item, parent, false)
        return ViewHolder(mView)
    }

    override fun getItemCount(): Int {
        // Once the limit is exceeded, the first entry is dropped if it is the add placeholder
        return if (items.size <= limit || items[0].type != ImageType.ADD) {
            items.size
        } else {
            items.removeAt(0)
            items.size
        }
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val ivPlaceholder: SquareImageView = mView.findViewById(R.id.ivPlaceholder)
        val ivAction: ImageView = mView.findViewById(R.id.ivAction)
        val ivStatus: SquareImageView = mView.findViewById(R.id.ivStatus)
    }

    interface EmptyListener {
        fun isEmpty(isEmpty : Boolean)
    }
}
