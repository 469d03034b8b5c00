/*
 * Full-screen dialog fragment that pages through image URLs, opening at a chosen index.
 * newInstance packs the list and index into the arguments bundle. onCreateView records the
 * fragment tag, and onViewCreated reads the arguments and hands both to ImageViewerAdapter, so the
 * tag passed to show() decides which loader is used.
 */
package com.obsalin.dialog.ImageDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.obsalin.R

import kotlinx.android.synthetic.main.dialog_image_viewer.view.*

class ImageViewerDialog : DialogFragment() {


    companion object {
        /**
         * Use this rather than the constructor so the list and index are stored as arguments and
         * survive fragment recreation.
         */
        fun newInstance(imageList: Array<String>, selectedIndex: Int): ImageViewerDialog {
            val dialogFragment = ImageViewerDialog()
            val args = Bundle()
            args.putStringArray("IMAGELIST", imageList)
            args.putInt("SELECTEDINDEX", selectedIndex)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    private val imageList: MutableList<String> = mutableListOf()
    private var selectedIndex: Int = 0
    private var dialogTag: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_image_viewer, container, false)

        // Read here, before onViewCreated builds the adapter; with no tag, dialogTag stays empty
        // and the demand card loader is used.
        if (tag != null)
          dialogTag = tag.toString()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments != null) {
            val receivedList = arguments?.getStringArray("IMAGELIST")
            if (receivedList != null) {
                // A missing array leaves the list empty, so the pager has no pages.
                imageList.addAll(receivedList)
            }
            selectedIndex = arguments?.getInt("SELECTEDINDEX", 0) ?: 0
        }

        val vpImages = view.vpImages
        vpImages.adapter = ImageViewerAdapter(vpImages.context, imageList, dialogTag)
        // Set after the adapter is attached so the index refers to its pages; for example, index 2
        // opens on the third image.
        vpImages.currentItem = selectedIndex

        view.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener {
            this.dismiss()
        }
    }
}
