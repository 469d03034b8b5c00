/*
 * Screen where a customer or serviceman sends an opinion or suggestion. The user picks a topic
 * and, when that topic has them, a sub-topic from single-choice dialogs, then writes a description
 * and may attach photos. Category lists arrive through EvaluationController callbacks and become
 * the string arrays the dialogs show, and the chosen index selects the id that is sent. Each
 * picked photo is uploaded as soon as it is chosen, and the returned ids collect in
 * updatedAddPhoto, which the send request carries and the delete action trims. Sending takes two
 * taps: the first locks the form for review and the second submits.
 */
package com.obsalin.fragment.customer.profile.EvaluationFragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.material.snackbar.Snackbar
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.dialog.PhotoUpdateDialog.PhotoUpdateDialog
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.model.EvaluationCategory
import com.obsalin.model.EvaluationCategoryList
import com.obsalin.model.EvaulationImage
import com.obsalin.model.store.EvaluationResponse
import com.obsalin.utils.IDataListener
import com.obsalin.view.ImageGridViewer.ImageGridViewerAdapter
import com.obsalin.view.ImageGridViewer.ImageGridViewerModel

import es.dmoral.toasty.Toasty

import java.io.File

/**
 * One onClick handles the send, cancel, success and both category fields, because the fragment
 * registers itself as their listener.
 */
class EvaluationFragment : BaseFragment() ,View.OnClickListener {
    override fun getViewId(): Int {
        return R.layout.fragment_evaluation
    }
    /**
     * The order matters. The controller must exist before callMainCategory uses it, and
     * imageAdapter must exist before initListeners attaches the image listener, because that call
     * is null-safe and is skipped while the adapter is null.
     */
    override fun onCreateFinished() {
        // evaluationController is lateinit, so every method that touches it must run after this
        // assignment or it throws.
        evaluationController = EvaluationController(parent!!)
        // The as? casts give null for any other host activity, so the bottom-bar call is then
        // skipped. The analytics event still logs by role.
        if(AppcentApplication.clientPreferences.isCustomer()) {
            (activity as? CustomerMainPageActivity)?.setBottomNavigationBar(false)
            LogFirebaseEvent("cs_opinions_and_suggestions")
        }else{
            (activity as? ServicemanMainPageActivity)?.setBottomNavigationBar(false)
            LogFirebaseEvent("hm_opinions_and_suggestions")
        }

        callMainCategory()
        injectAdapter()
        // ADJUST_RESIZE makes the window shrink above the soft keyboard, so the description field
        // and the buttons below it stay reachable.
        parent!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Görüş ve Önerileriniz"
    }

    override fun initListeners() {
        textChangedListener()
        requireView().findViewById<RelativeLayout>(R.id.rlSend)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlCancel)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlSuccess)?.setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.etTitle)?.setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.etSubCategory)?.setOnClickListener(this)
        imageAdapter?.setImageViewerListener(object : ImageGridViewerAdapter.ImageGridViewerListener{
            override fun onImage(position: Int) {

            }

            override fun onAddImage() {

                // The dialog records the user's choice in actionType, and that value is only read
                // once the dialog is dismissed.
                val dialog = PhotoUpdateDialog(context!! ,false)
                dialog.show()
                dialog.setOnDismissListener(DialogInterface.OnDismissListener {
                    // Value 1 opens the camera, 2 opens gallery multi-select and 3 does nothing.
                    // The gallery limit is imageLimit minus the list size: with 7 and a list of 3
                    // entries, 4 more picks are allowed.
                    if(dialog.actionType == 1){
                        ImagePicker.cameraOnly().start(this@EvaluationFragment);
                    }else if(dialog.actionType == 2){
                        ImagePicker.create(this@EvaluationFragment)
                                .multi()
                                .limit(imageLimit - imageGridViewerList.size)
                                .start();

                    }else if(dialog.actionType == 3){
                    }

                })

            }

            override fun onAction(position: Int) {
                // positions are shifted by one unless six photos are already added
                var i = if(updatedAddPhoto.size == 6){
                    position
                }else {
                    position - 1
                }
                // The server delete goes first. The photo id and the adapter row are removed only
                // inside the callback, so local state changes only when the controller reports
                // back. For example, with fewer than six ids, position 2 maps to id index 1.
                evaluationController.removePhoto(updatedAddPhoto.get(i) , object:IDataListener<Boolean>{
                    override fun onDataLoaded(data: Boolean) {
                        backProcessSnack()
                        // remove on the fetched string drops the first equal entry in the list.
                        updatedAddPhoto.remove(updatedAddPhoto.get(i))
                        imageAdapter?.removeItem(position)
                        configuarePhotoView()
                    }

                })

            }

        })


    }


    /**
     * Shows a short notice with a custom layout. The bar's own background is made transparent and
     * the bar is lifted above the bottom edge by the action bar height plus 10 px.
     */
    fun backProcessSnack(){
        val snack = Snackbar.make(requireView(), "", Snackbar.LENGTH_SHORT)
        val layout = snack.view as FrameLayout
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM
        val tv = TypedValue()
        // This is the fallback margin when the theme does not resolve actionBarSize. If it
        // resolves to 56dp at density 3, this becomes 168 px and the margin becomes 178.
        var actionBarHeight = 100
        if (activity!!.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)

        params.setMargins(
                0, 0, 0,

                actionBarHeight + 10
        )
        layout.layoutParams = params
        layout.setBackgroundResource(android.R.color.transparent)
        val snackView = layoutInflater.inflate(R.layout.custom_snackbar_back_process, null)
        snackView?.findViewById<TextView>(2131362833)?.text  = "1 Fotoğraf silindi"
        // The action button is hidden, so the bar only informs and offers no action.
        snackView?.findViewById<TextView>(R.id.btnAction)?.visibility = View.INVISIBLE


        // Index 0 places the custom view beneath any children the snackbar layout already holds.
        layout.addView(snackView, 0)
        snack.show()
    }

    /**
     * The counter and label treat the list as holding one entry beyond the photos. A size of 3
     * shows "2/6" with the plural label, a size of 2 shows the singular label, and a size of 1
     * hides the counter and shows the prompt.
     */
    fun configuarePhotoView(){
        requireView().findViewById<TextView>(R.id.tvImageViewer)?.text = "${imageGridViewerList.size - 1}/${imageLimit - 1}"

        if(imageGridViewerList.size > 1){
            requireView().findViewById<TextView>(R.id.tvImageViewer).visibility = View.VISIBLE
            if(imageGridViewerList.size == 2){
                requireView().findViewById<TextView>(R.id.tvImageLabel).text = "Fotoğraf"
            }else{
                requireView().findViewById<TextView>(R.id.tvImageLabel).text = "Fotoğraflar"
            }
        }else {
            requireView().findViewById<TextView>(R.id.tvImageViewer).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvImageLabel).text = "Fotoğraf eklemek ister misiniz?"

        }

    }
    private var imageAdapter: ImageGridViewerAdapter? = null
    private lateinit var evaluationController: EvaluationController
    /**
     * This list backs the adapter created in injectAdapter and is also read here for counts and
     * picker limits.
     */
    private var imageGridViewerList: MutableList<ImageGridViewerModel> = mutableListOf()


    private fun injectAdapter() {
        imageAdapter = ImageGridViewerAdapter(context!!, imageGridViewerList, false)
        // Edit mode is set before the adapter is attached, so rows are drawn in that mode from the
        // start.
        imageAdapter?.isEditMode(true)
        requireView().findViewById<RecyclerView>(R.id.rvImageViewer)?.adapter = imageAdapter
    }



    /**
     * Both lists are lateinit and are only set inside controller callbacks. Any index lookup
     * before the matching load throws UninitializedPropertyAccessException.
     */
    lateinit var categoryList: List<EvaluationCategoryList>
    lateinit var subcategoryList: List<EvaluationCategoryList>
    /**
     * A value of -1 means nothing has been chosen. At send time, a sub-topic index of -1 makes the
     * main category's id the one sent.
     */
    private var selectedCateory = -1
    private var selectedSubCateory = -1
    /**
     * These arrays are filled in the same order as the category lists, so a dialog index also
     * indexes the list to get the id.
     */
    private var categoryParams = arrayOf<String>()
    private var subcategoryParams = arrayOf<String>()
    /**
     * False means the form is editable. True means the form is locked for review and the next send
     * tap submits.
     */
    private var isSend =false
    /**
     * Holds the server photo ids returned by successful uploads. This exact list is passed to
     * addEvaluation.
     */
    private val updatedAddPhoto = mutableListOf<String>()
    /**
     * Null or empty names become empty strings rather than being dropped, so dialog positions stay
     * aligned with categoryList. The !! throws if the response has no list.
     */
    private fun callMainCategory(){
        evaluationController.getMainCategories(object:IDataListener<EvaluationCategory>{
            override fun onDataLoaded(data: EvaluationCategory) {
                var keyArray = mutableListOf<String>()
                categoryList = data.categoryList!!

                categoryList.forEach({
                    keyArray.add( if(it.categoryName.isNullOrEmpty()) "" else it.categoryName!!)
                })
                categoryParams = keyArray.toTypedArray()
            }

        })
    }

    /**
     * configuarePhotoView shows imageLimit - 1 as the maximum, so 7 is displayed as 6.
     */
    private var imageLimit = 7
    /**
     * This runs after each main-topic choice.
     */
    private fun callSubCategory(id: String){
        evaluationController.getSubCategories(id.toString(), object:IDataListener<EvaluationCategory>{
            override fun onDataLoaded(data: EvaluationCategory) {
                var keyArray = mutableListOf<String>()
                subcategoryList = data.categoryList!!

                // With no sub-topics, the row is hidden, contentLabel is cleared so validation and
                // the warning ignore the sub-topic, and the index is reset so the main category id
                // is sent.
                if(subcategoryList.isNullOrEmpty()){
                    requireView().findViewById<RelativeLayout>(R.id.rlSubCategory).visibility = View.GONE
                    contentLabel = ""
                    selectedSubCateory = -1
                    return@onDataLoaded
                }else{
                    requireView().findViewById<RelativeLayout>(R.id.rlSubCategory).visibility = View.VISIBLE
                    // A non-empty contentLabel makes validateAll require the sub-topic field and
                    // adds that word to the warning text.
                    contentLabel = ", içerik"
                    subcategoryList.forEach({
                        keyArray.add( if(it.categoryName.isNullOrEmpty()) "" else it.categoryName!!)
                    })

                    subcategoryParams = keyArray.toTypedArray()
                }


            }

        })
    }

    /**
     * An empty string means the current topic needs no sub-topic.
     */
    private var contentLabel = ""

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rlSuccess -> {
                fragmentManager?.popBackStack()
            }
            R.id.etTitle -> {
                // The dialog reopens at the previous choice, or at position 0 when nothing has
                // been picked yet. This holds even if the category load has not finished and the
                // array is still empty.
                showSelectCategory(
                        categoryParams,
                        "Konu",
                        true,
                        if (selectedCateory != -1) {
                            selectedCateory
                        } else {
                            0
                        })
            }
            R.id.etSubCategory -> {
                showSelectCategory(
                        subcategoryParams,
                        "İçerik",
                        false,
                        if (selectedSubCateory != -1) {
                            selectedSubCateory
                        } else {
                            0
                        })
            }
            R.id.rlCancel -> {
                enabledComponent(true)
                isSend = false
            }
            // This is a two-step send. The first valid tap locks the form and sets isSend, the
            // second calls the server, and rlCancel resets both.
            R.id.rlSend -> {
                if (validateAll()) {
                    if(!isSend){
                        enabledComponent(false)
                        isSend = true
                    }else{

                        // Example: with selectedSubCateory -1 and selectedCateory 2,
                        // categoryList[2].id is sent. Otherwise the id comes from the chosen
                        // sub-topic.
                        var id = if(selectedSubCateory == -1)   categoryList.get(selectedCateory).id else subcategoryList.get(selectedSubCateory).id
                        // The title sent is the topic name shown in etTitle, sent alongside the
                        // description, the uploaded photo ids and the category id.
                        evaluationController.addEvaluation("${requireView().findViewById<EditText>(R.id.etTitle)?.text}" , "${requireView().findViewById<EditText>(R.id.etSubtitle).text}" , updatedAddPhoto , id ,object :IDataListener<EvaluationResponse>{
                            override fun onDataLoaded(data: EvaluationResponse) {
                              // messageType 1 is treated as success. The send and cancel buttons
                              // are hidden and a non-cancelable dialog shows the reference number,
                              // and its done action leaves the screen. Any other type shows the
                              // server's message as a warning.
                              if(data.messageType == 1){
                                  requireView().findViewById<RelativeLayout>(R.id.rlSend)?.visibility = View.GONE
                                  requireView().findViewById<RelativeLayout>(R.id.rlCancel)?.visibility = View.GONE
                                  var dialog = StatusCustomDialog(
                                          parent!!,
                                          R.drawable.popup_success,
                                          "Teşekkür Ederiz",
                                          "Kaydınız ${data.referenceNumber} referans numarası ile bize ulaştı. En kısa sürede size dönüş yapmayı hedefliyoruz.<br><br>Kaydınızın sonucunu Bildirimlerim kısmından takip edebilirsiniz",
                                          "Tamam",
                                          null,
                                          object : StatusCustomDialog.OnActionListener {
                                              override fun onDone() {
                                                  fragmentManager?.popBackStack()
                                              }

                                              override fun onCancel() {

                                              }
                                          })
                                  dialog.setCancelable(false)
                                  dialog.show()

                              }else{
                                  Toasty.warning(context!!,data.message).show()
                              }

                            }

                        })
                    }

                }else{
                    // contentLabel is spliced in after the topic word, so the warning names the
                    // sub-topic only when one is required.
                    evaluationController.showWarningToast("Konu${contentLabel} ve açıklama alanı boş bırakılamaz.")
                }

            }
        }
    }



    /**
     * Returns false when the topic or the description is blank, or when a sub-topic is required
     * and its field is blank.
     */
    private fun validateAll() : Boolean{
        var isContainContent = if((!contentLabel.equals(""))){
            requireView().findViewById<EditText>(R.id.etSubCategory).text.isNullOrBlank()
        }else false


        return if(requireView().findViewById<EditText>(R.id.etTitle).text.isNullOrBlank() ||requireView().findViewById<EditText>(R.id.etSubtitle).text.isNullOrBlank() || isContainContent ){
            false
        }else true
    }

    /**
     * True restores full opacity, hides cancel and re-enables editing. False dims the container,
     * shows cancel, disables the title and description, and changes the send label to a confirm
     * prompt.
     */
    private fun enabledComponent(status: Boolean){
        if(status){
            requireView().findViewById<LinearLayout>(R.id.llContainer)?.alpha = 1.0f
            requireView().findViewById<RelativeLayout>(R.id.rlCancel)?.visibility = View.GONE
            requireView().findViewById<EditText>(R.id.etTitle)?.isEnabled = true
            requireView().findViewById<EditText>(R.id.etSubtitle)?.isEnabled = true
            requireView().findViewById<TextView>(R.id.tvSend)?.text = "GÖNDER"
        }else{
            requireView().findViewById<LinearLayout>(R.id.llContainer)?.alpha = 0.5f
            requireView().findViewById<RelativeLayout>(R.id.rlCancel)?.visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.etTitle)?.isEnabled = false
            requireView().findViewById<EditText>(R.id.etSubtitle)?.isEnabled = false
            requireView().findViewById<TextView>(R.id.tvSend)?.text = "YUKARIDAKİ İLETİYİ GÖNDER"
        }
    }

    /**
     * pickedIndex starts at lastIndex and follows each tap in the list. Only the positive button
     * commits it, so the negative button leaves every selection unchanged.
     */
    fun showSelectCategory(list: Array<String> ,title: String, isMainCategory: Boolean,  lastIndex: Int) {
        val dialogBuilder =
                AlertDialog.Builder(
                        parent
                )
        dialogBuilder.setTitle(title)
        var pickedIndex = lastIndex
        dialogBuilder.setSingleChoiceItems(
                list, lastIndex,
                DialogInterface.OnClickListener { dialog, which ->
                    pickedIndex = which
                })
        dialogBuilder.setNegativeButton(
                "Vazgeç",
                DialogInterface.OnClickListener { _, _ -> })
        dialogBuilder.setPositiveButton(
                "Tamam",
                DialogInterface.OnClickListener { dialog, _ ->
                    if (list.isEmpty()) return@OnClickListener
                    // Choosing a main topic clears the sub-topic text and index, then fetches
                    // sub-topics for the new id. That fetch decides whether the sub-topic row
                    // shows.
                    if (isMainCategory) {
                        selectedCateory = pickedIndex
                        if (selectedCateory == -1) {
                            selectedCateory = 0
                        }
                        requireView().findViewById<EditText>(R.id.etTitle)!!.setText(list[selectedCateory])
                        requireView().findViewById<EditText>(R.id.etSubCategory)!!.setText(null)
                        selectedSubCateory = -1
                        callSubCategory(categoryList.get(selectedCateory).id)

                    } else {
                        selectedSubCateory = pickedIndex
                        if (selectedSubCateory == -1) {
                            selectedSubCateory = 0
                        }
                        requireView().findViewById<EditText>(R.id.etSubCategory)!!.setText(list[selectedSubCateory])
                    }

                })
        val dialog = dialogBuilder.create()
        dialog.show()
        // Dialog buttons exist only after show(), so the colour must be set after that call.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(
                        Color.DKGRAY
                )
    }


    /**
     * Shows a live length counter for the description. It is grey below 500 and red at 500 or
     * more: 499 characters shows grey and 500 shows red. This method only recolours the counter
     * and does not limit the text.
     */
    private fun textChangedListener(){
        requireView().findViewById<EditText>(R.id.etSubtitle).addTextChangedListener(object :
                TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<TextView>(R.id.tvSubtitleLength).text = "${s!!.length}/500"
                if (s!!.length < 500){
                    requireView().findViewById<TextView>(R.id.tvSubtitleLength).setTextColor(Color.parseColor("#717171"))

                }else requireView().findViewById<TextView>(R.id.tvSubtitleLength).setTextColor(Color.parseColor("#d0021b"))


            }
        }
        )
    }

     /**
      * Returns the result of hideSoftInputFromWindow, or false when a RuntimeException is thrown.
      */
     fun View.hideKeyboard_2(): Boolean {
        try {
            val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            return inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
        }catch (ignored: RuntimeException) { }
        return false
    }

    /**
     * This is the request code passed with the CALL_PHONE request. Because the request goes
     * through the activity, the result arrives in that activity.
     */
    internal var CALL_PHONE_PERMISSION = 666

    /**
     * The positive button places the call and the negative button only dismisses the dialog.
     */
    private fun showCallDialog(phoneNumber: String) {
        val dialogClickListener =
                DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> callServiceman(phoneNumber)
                        DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                    }
                }

        val builder = AlertDialog.Builder(context)
        builder.setMessage("$phoneNumber numarasını ara")
                .setPositiveButton("Ara", dialogClickListener)
                .setNegativeButton("İptal", dialogClickListener).show()
    }

    /**
     * ACTION_CALL dials directly, so the start can throw when the permission is missing, and any
     * exception is caught here.
     */
    private fun callServiceman(phoneNumber: String) {
        val callIntent = Intent(Intent.ACTION_CALL)
        callIntent.data = Uri.parse("tel:$phoneNumber")
        try {
            LogFirebaseEvent("cs_call_btn")
            parent!!.startActivity(callIntent)
        } catch (e: Exception) {
            // permission is not given, request it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above without the permission, it is requested and the method
                // returns with no toast. The call is not retried here once the permission is
                // granted. All other failures show the warning toast.
                if (ActivityCompat.checkSelfPermission(
                                parent!!,
                                Manifest.permission.CALL_PHONE
                        ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                            context as BaseActivity,
                            arrayOf(Manifest.permission.CALL_PHONE),
                            CALL_PHONE_PERMISSION
                    )
                    return
                }

            }
            evaluationController.showWarningToast("Arama yapılırken bir sorun ile karşılaşıldı.")
        }
    }





    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // shouldHandle filters for results from the ImagePicker requests started in onAddImage.
        // Other results only reach super.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Get a list of picked images
            val images =ImagePicker.getImages(data)
            // Shown here, on the UI thread; the first answer hides it.
            if (images.isNotEmpty()) evaluationController.showProgressBar()

            // Each image is uploaded on its own thread. The 100 ms sleep spaces out the thread
            // starts and runs on the calling thread.
            for(image in images) {
                Thread.sleep(100)

                Thread(Runnable {
                    val imgFile = File(image.path!!)
                    evaluationController.uploadFromLocalPath(imgFile ,object : IDataListener<EvaulationImage>{
                        // Only messageType 1 adds the tile, refreshes the counter if the view
                        // still exists, and records the photo id. Other results add nothing.
                        override fun onDataLoaded(data: EvaulationImage) {
                            if(data.messageType == 1){
                                imageAdapter?.insertItem(ImageGridViewerModel(ImageGridViewerModel.ImageType.BASE64 , image.path))
                                if (view != null) configuarePhotoView()
                                updatedAddPhoto.add(data.photoId)
                            }

                        }

                    })
                }).start()
            }
            // Each runnable captured its own loop variable, so clearing the list does not affect
            // uploads already started.
            images.clear()
        }
    }

}
