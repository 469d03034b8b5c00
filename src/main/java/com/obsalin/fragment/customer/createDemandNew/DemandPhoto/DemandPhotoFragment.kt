/*
 * Lets the user build or edit a demand's photos in a grid of at most six, then continue or save.
 * onCreateFinished reads the photo paths from DemandDetailModel, sets the toolbar and texts by
 * demandType, and fills the adapter. Every later change to the grid goes through imageAdapter and
 * is followed by configuarePhotoView, which refreshes the counter. New images come from the camera
 * or a gallery picker, and a photo is added only after its upload answers with a photoId. Removed
 * photos leave the model at once but wait in deletePhotoList, which Undo can shrink again, until
 * saving sends them to the controller.
 */
package com.obsalin.fragment.customer.createDemandNew.DemandPhoto

import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.material.snackbar.Snackbar
import com.obsalin.R
import com.obsalin.dialog.ImageDialog.ImageViewerDialog
import com.obsalin.dialog.PhotoUpdateDialog.PhotoUpdateDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetail.DemandDetailFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandType
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.customer.demand.UpdateDemandPhotoResponse
import com.obsalin.utils.IDataListener
import com.obsalin.view.DemandToolBar.DemandToolbar
import com.obsalin.view.ImageGridViewer.ImageGridViewerAdapter
import com.obsalin.view.ImageGridViewer.ImageGridViewerModel
import java.io.File

class DemandPhotoFragment : BaseFragment(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun newInstance() = DemandPhotoFragment()
    }

    /**
     * Its demandType chooses between EDIT and create behaviour everywhere below, and its photo
     * list follows each removal, undo and upload.
     */
    var demandDetailModel: DemandDetailModel? = null
    var demandPhotoController: DemandPhotoController? = null



    override fun getViewId(): Int {
        return R.layout.fragment_demand_photo
    }

    override fun onCreateFinished() {
        // Built first, because the upload and remove calls need it.
        demandPhotoController = DemandPhotoController(context!!)

        // Cleared before the adapter is built, so the grid does not show entries left over from an
        // earlier pass.
        imageGridViewerList.clear()
        demandDetailModel = DemandDetailModel.getNewInstance()
        // The toolbar and UI setup come after the model is assigned, because both read its
        // demandType.
        configureToolbar()
        configureUI()
        // The adapter must exist before addImage runs, because addImage inserts through
        // imageAdapter and a null adapter would skip every photo.
        injectAdapter()
        photoList = demandDetailModel!!.photo
        addImage(photoList)

    }

   private var imageAdapter: ImageGridViewerAdapter? = null
   /**
    * Paths removed during this visit. In EDIT mode onClick sends them to demandPhotoRemove, and
    * Undo takes a path back out.
    */
   private var deletePhotoList:MutableList<String> = mutableListOf()

    private fun configureToolbar() {

        // Default title, which both branches below overwrite.
        requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setTitle("FOTOĞRAF EKLE")
        if (demandDetailModel?.demandType==DemandType.EDIT)
        {
            requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setTitle("FOTOĞRAFLAR")
            requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setBackText("Talep Detayı")

            // Closing pops the back stack without going through onClick, so the paths in
            // deletePhotoList are not sent.
            requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setCloseListener(object :View.OnClickListener{
                override fun onClick(view: View) {
                    fragmentManager?.popBackStack()
                }

            })
        }
        else {
            requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setBackText("Not Ekle | ${DemandDetailModel.getNewInstance().subCat?.title}")
            requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setTitle("FOTOĞRAF EKLE")
            requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setStep(3)
        }



        // In both modes, Back only pops the back stack.
        requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setBackListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                fragmentManager?.popBackStack()
            }

        })
    }

    private fun configureUI() {
        if (demandDetailModel?.demandType==DemandType.EDIT) {
            requireView().findViewById<TextView>(R.id.tvSubTitle)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvMessage)?.text =  "Fotoğrafları silebilir veya yeni fotoğraflar ekleyebilirsiniz."
            requireView().findViewById<TextView>(R.id.tvNext)?.text = "Kaydet"
        }
        else {
            requireView().findViewById<TextView>(R.id.tvSubTitle)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvMessage)?.text =  "Yapılacak işi fotoğraf ile daha detaylı anlatabilirsiniz."
            requireView().findViewById<TextView>(R.id.tvNext)?.text = "Atla"
        }
    }

    var imageGridViewerList: MutableList<ImageGridViewerModel> = arrayListOf()

     /**
      * Slots in imageGridViewerList. The counter shows size minus one against six, so at size 4 it
      * reads 3/6 and the picker in onAddImage allows 7 - 4 = 3 more images.
      */
     val imageLimit=6+1

    private fun injectAdapter() {

        imageAdapter = ImageGridViewerAdapter(context!!, imageGridViewerList)
        imageAdapter?.isEditMode(true)
        requireView().findViewById<RecyclerView>(R.id.rvImageViewer)?.adapter = imageAdapter

        imageAdapter?.setEmptyListener(object : ImageGridViewerAdapter.EmptyListener {

            // In EDIT mode the label stays the save text. Otherwise it switches between the skip
            // text when the grid is empty and the continue text when it is not.
            override fun isEmpty(isEmpty: Boolean) {
                if (demandDetailModel?.demandType==DemandType.EDIT)
                    requireView().findViewById<TextView>(R.id.tvNext)?.text = "Kaydet"
                else
                     if (isEmpty)
                    requireView().findViewById<TextView>(R.id.tvNext)?.text = "Atla"
                else
                    requireView().findViewById<TextView>(R.id.tvNext)?.text = "Devam Et"
            }

        })
    }

    override fun initListeners() {
        requireView().findViewById<RelativeLayout>(R.id.rlNext)?.setOnClickListener(this)

        imageAdapter?.setImageViewerListener(object : ImageGridViewerAdapter.ImageGridViewerListener {
            override fun onAddImage() {
                val dialog = PhotoUpdateDialog(context!!, false)
                dialog.show()
                dialog.setOnDismissListener {
                    // actionType 1 opens the camera and 2 opens a multi-select picker. Any other
                    // value, such as a dismiss without a choice, starts nothing. Picked images
                    // come back in onActivityResult.
                    if (dialog.actionType == 1) {
                        ImagePicker.cameraOnly().start(this@DemandPhotoFragment);
                    } else if (dialog.actionType == 2)
                        ImagePicker.create(this@DemandPhotoFragment)
                                .multi()
                                .limit(imageLimit - imageGridViewerList.size)
                                .start();
                }
            }

            override fun onImage(position: Int) {
                // The array has the list's size and every index gets filled, so requireNoNulls
                // holds and the viewer opens on the tapped position.
                val items = arrayOfNulls<String>(imageGridViewerList.size)
                imageGridViewerList.forEachIndexed { index, imageGridViewerModel ->
                    items[index] = imageGridViewerModel.path
                }
                ImageViewerDialog.newInstance(items.requireNoNulls(), position)
                        .show(childFragmentManager, "ImageViewer")
            }

            override fun onAction(position: Int) {

                // Both reads of imageGridViewerList[position] come before removeItem, so they take
                // the tapped entry while position still indexes it.
                backProcessSnack(imageGridViewerList[position])

                demandDetailModel?.removePhoto(imageGridViewerList[position].path)

                 imageAdapter?.removeItem(position)

                configuarePhotoView()
            }

        })
    }

    // Marks the photo as deleted and shows an undo snackbar above the action bar height
     fun backProcessSnack(model: ImageGridViewerModel) {

        deletePhotoList.add(model.path)


    // The text is left empty because the visible content comes from the custom layout added below.
    val s= Snackbar.make(view!!, "", Snackbar.LENGTH_SHORT)
        val sbv = s.view as FrameLayout
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM

        val value = TypedValue()
        // Fallback margin in pixels, used when the theme does not resolve actionBarSize.
        var  h=100


        // For example, an actionBarSize of 56dp on a density-3 screen gives 168 px, and with the
        // 10 added below the bottom margin is 178 px.
        if (activity!!.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            h =TypedValue.complexToDimensionPixelSize(
                value.data,
                resources.displayMetrics
            )
         }

        h+=10


        params.setMargins(0, 0,0, h)
        sbv.layoutParams = params
        // A transparent background leaves only the inflated custom view visible.
        sbv.setBackgroundResource(android.R.color.transparent)



        val customSnackView: View? = layoutInflater.inflate(R.layout.custom_snackbar_back_process, null)


        customSnackView?.findViewById<TextView>(R.id.tvTitle)?.text="1 Fotoğraf silindi"


        customSnackView?.findViewById<TextView>(R.id.btnAction)?.let {
            it.text="Geri Al"
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {



                    // Undo reverses the deletion: it takes the path off the pending list and puts
                    // it back in both the grid and the model. The counter is refreshed before the
                    // snackbar closes.
                    deletePhotoList.remove(model.path)

                    imageAdapter?.insertItem(model)
                    demandDetailModel?.addPhoto(model.path)



                    configuarePhotoView()

                    s.dismiss()
                }

            })
        }

        // Index 0 places the custom view first in the snackbar's layout.
        sbv.addView(customSnackView, 0)
        s.show()

    }

    private fun addImage(photoList: List<String>) {
        photoList.forEach {
            imageAdapter?.insertItem(ImageGridViewerModel(ImageGridViewerModel.ImageType.IMAGE, it))
        }
        configuarePhotoView()
    }

    private var photoList:List<String> = mutableListOf()

    fun configuarePhotoView() {
        // The counter is computed from the list handed to the adapter. With 7 entries it reads
        // 6/6.
        requireView().findViewById<TextView>(R.id.tvImageViewer)?.text = (imageGridViewerList.size - 1).toString() + "/" + (imageLimit - 1)

        // Grey while below imageLimit; red once the list reaches seven entries.
        if (imageGridViewerList.size < imageLimit)
          requireView().findViewById<TextView>(R.id.tvImageViewer)?.setTextColor(Color.parseColor("#717171"))
        else
            requireView().findViewById<TextView>(R.id.tvImageViewer)?.setTextColor(Color.parseColor("#ff3b30"))

    }
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rlNext -> {

                // In create mode the next step opens DemandDetailFragment and keeps this fragment
                // on the back stack. Pending deletions apply only to EDIT mode.
                if (demandDetailModel?.demandType != DemandType.EDIT)
                    NavigationHelper.addFragmentWithBackStack(fragmentManager!!, DemandDetailFragment.newInstance())
                else
                {


                // Deletions are sent only on save. The state changes to PHOTO_EDITED and the
                // fragment closes only when the controller reports the data as loaded.
                if (deletePhotoList.isNotEmpty()) {

                    demandPhotoController?.demandPhotoRemove(deletePhotoList, true, object : IDataListener<Boolean> {
                        override fun onDataLoaded(data: Boolean) {

                            demandDetailModel?.demandType=DemandType.PHOTO_EDITED

                            fragmentManager?.popBackStack()

                        }


                    })
                }
                else
                {

                    // With nothing to delete, the state changes and the fragment closes without a
                    // server call.
                    demandDetailModel?.demandType=DemandType.PHOTO_EDITED

                    fragmentManager?.popBackStack()
                }

                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Results not meant for ImagePicker fall through to the base handling above.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {

            val images = ImagePicker.getImages(data)
            // Shown here, on the UI thread; the first answer hides it.
            if (images.any { !it.path.isNullOrEmpty() }) demandPhotoController?.showProgressBar()

            images.forEach {

                // Entries with a null or empty path are skipped and never uploaded.
                if (!it.path.isNullOrEmpty())
                    // Each upload call is made on its own background thread, so reading the
                    // file does not block the UI thread.
                    Thread(Runnable {

                        demandPhotoController?.uploadFromLocalPath(File(it.path!!), object :IDataListener<UpdateDemandPhotoResponse>{
                            override fun onDataLoaded(data: UpdateDemandPhotoResponse) {

                                // Only a response with messageType 1 adds the returned photoId to
                                // the grid and the shared model. Any other value leaves both
                                // unchanged.
                                if (data.messageType==1) {
                                    imageAdapter?.insertItem(ImageGridViewerModel(ImageGridViewerModel.ImageType.IMAGE, data.photoId))
                                    // The answer may arrive after the view is gone.
                                    // configuarePhotoView calls requireView, so the counter is
                                    // refreshed only while a view exists.
                                    if (view != null) configuarePhotoView()
                                    DemandDetailModel.getNewInstance().addPhoto(data.photoId)
                                }
                            }

                        })

                    }).start()
            }
            // The picked images are dropped once every upload has been started for them.
            images.clear()
        }

    }


}
