/*
 * Screen where a serviceman confirms a certificate image and enters an 11-digit identity number
 * before sending both for approval. The image path arrives in the fragment arguments and can be
 * replaced by a camera or gallery pick, whose result comes back through onActivityResult. On the
 * next button, the number is validated and a confirmation dialog is shown. Only after the user
 * confirms does the controller upload the file that imagePath points to at that moment. A success
 * dialog then closes the screen.
 */
package com.obsalin.fragment.serviceman.profile.editProfile.certificate.ServicemanAddCertificateFragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.esafirm.imagepicker.features.ImagePicker
import com.obsalin.R
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.dialog.PhotoUpdateDialog.PhotoUpdateDialog
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.utils.IDataListener
import com.obsalin.utils.ImageHelper.ImageHelper
import com.obsalin.utils.InputValidator

import java.io.File

class ServicemanAddCertificateFragment : BaseFragment() {

    private var servicemanAddCertificateController: ServicemanAddCertificateController? = null

    override fun onCreateFinished() {
        (activity as? ServicemanMainPageActivity)!!.setBottomNavigationBar(false)

        // The controller gets the parent context here. Click handling reaches it through a safe
        // call, so it must be created before any upload can start.
        servicemanAddCertificateController = ServicemanAddCertificateController(getParent()!!)

        // UI
        requireView().findViewById<TextView>(R.id.tvTitleText).text = "Sertifika Ekle"
        requireView().findViewById<TextView>(R.id.tvSubTitle)?.text = "Merak etmeyin! Bu bilgiyi yalnızca sertifikanızı doğrulamak için kullanıyoruz."
        requireView().findViewById<LinearLayout>(R.id.llBackBtn).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.llBackText)?.text = "Sertifika Görseli"

        //data
        imagePath = arguments?.getString("imagePath")

        // The arguments must carry a non-blank "imagePath"; otherwise a pop of this screen is
        // requested.
        if(imagePath.isNullOrBlank()){
            fragmentManager?.popBackStack()
        }

        ImageHelper().loadFileImage(imagePath, requireView().findViewById(R.id.ivCertificate))



    }

    /**
     * Path of the certificate image to upload. It is set from the arguments, overwritten by each
     * picker result, and read only when the user confirms.
     */
    private var imagePath: String? = null

    /**
     * Both views route their clicks to onClick below.
     */
    override fun initListeners() {
        requireView().findViewById<RelativeLayout>(R.id.rlNext)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivEditPhoto)?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivEditPhoto -> openProfileOptions()
            R.id.rlNext -> {
                val tcNo = requireView().findViewById<EditText>(R.id.etTcNo)?.text.toString()
                // There are two gates: exactly 11 characters first, then InputValidator.chectTCNo.
                // Either failure shows llWrongTc. For example, a 10-digit entry shows the error
                // without the validator being called.
                if(tcNo.length == 11){
                    if(InputValidator.chectTCNo(tcNo)){
                        requireView().findViewById<LinearLayout>(R.id.llWrongTc)?.visibility = View.GONE

                        // If isSafeFragment fails, the click ends here after the error row is
                        // hidden, and no dialog appears.
                        if(isSafeFragment(this@ServicemanAddCertificateFragment)) {
                            val dialog = StatusCustomDialog(
                                getParent()!!,
                                R.drawable.ic_popup_question,
                                "Uyarı",
                                "Girdiğiniz TC kimlik numarası <b>$tcNo</b> doğruluğundan emin misiniz?",
                                "Tamam",
                                "Değiştir",
                                object : StatusCustomDialog.OnActionListener {
                                    override fun onDone() {
                                        // The File is built when the user confirms, so a photo
                                        // picked after the screen opened replaces the one passed
                                        // in the arguments.
                                        val imgFile = File(imagePath)
                                        servicemanAddCertificateController?.addCertificateServiceCall(tcNo,imgFile,object :IDataListener<Boolean>{
                                                    override fun onDataLoaded(data: Boolean) {
                                                        // A false result needs no handling here, because the
                                                        // controller has already shown the failure toast.
                                                        if(data){
                                                            if(isSafeFragment(this@ServicemanAddCertificateFragment)) {
                                                                context?.let {
                                                                    // The success dialog cannot be cancelled. Its only
                                                                    // button pops this screen off the back stack.
                                                                    StatusCustomDialog(it, R.drawable.popup_success, "Uyarı", "Sertifikanız onaya gönderilmiştir.", "Tamam", null, object : StatusCustomDialog.OnActionListener{
                                                                        override fun onDone() {
                                                                            fragmentManager?.popBackStack()
                                                                        }

                                                                        override fun onCancel() {
                                                                        }

                                                                    }).apply { setCancelable(false) }.show()
                                                                }
                                                            }
                                                        }
                                                    }
                                                })
                                    }

                                    override fun onCancel() {

                                    }

                                }
                            )
                            // The confirmation dialog cannot be cancelled, so the user must pick
                            // one of its two buttons. The second button (onCancel) does nothing
                            // and leaves the number in the field for editing.
                            dialog.setCancelable(false)
                            dialog.show()
                        }
                    }else{
                        requireView().findViewById<LinearLayout>(R.id.llWrongTc)?.visibility = View.VISIBLE
                    }
                }else{
                    requireView().findViewById<LinearLayout>(R.id.llWrongTc)?.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun openProfileOptions() {
        val dialog = PhotoUpdateDialog(getParent()!!,false)

        dialog.show()
        // The choice is read from actionType when the dialog is dismissed. Any value other than 1
        // or 2 starts no picker.
        dialog.setOnDismissListener {
            // 1 = camera, 2 = gallery
            when (dialog.actionType) {
                1 -> {
                    // Both pickers are started from this fragment, so their results arrive in this
                    // fragment's onActivityResult.
                    ImagePicker.cameraOnly().start(this)
                }
                2 -> {
                    ImagePicker.create(this)
                        .single()
                        .start()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Throws if the picker result holds no image.
            val image = ImagePicker.getFirstImageOrNull(data)!!

            imagePath = image.path!!

            ImageHelper().loadFileImage(imagePath!!, requireView().findViewById(R.id.ivCertificate))
            // If the ImageView has no drawable right after the load call, the file is decoded
            // manually and scaled so that its longer side is 1000 px.
            if (requireView().findViewById<ImageView>(R.id.ivCertificate).drawable == null) {
                val size = 1000
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(image.path, options)
                var sample = 1
                // The sample size doubles while the longer side, divided by the next sample, would
                // still be at least 1000. Example: 4000x3000 gives 2000 then 1000, which still
                // qualify, then 500, which stops the loop. The result is sample 4, decoding to
                // about 1000x750.
                while (maxOf(options.outWidth, options.outHeight) / (sample * 2) >= size) sample *= 2
                options.inJustDecodeBounds = false
                options.inSampleSize = sample
                // The decode returns null if the file cannot be read as an image, and the view
                // then stays empty.
                var bitmap: Bitmap? = BitmapFactory.decodeFile(image.path, options)
                if (bitmap != null) {

                val ratio:Float = bitmap.width.toFloat() / bitmap.height.toFloat();
                val width:Int;
                val height:Int;
                // A landscape image gets width 1000 and height width/ratio. A portrait or square
                // image gets height 1000 and width height*ratio. Smaller images are enlarged too,
                // for example 600x400 becomes 1000x666.
                if (ratio > 1) {
                    width = size;
                    height = (width / ratio).toInt();
                } else {
                    height = size;
                    width = (height * ratio).toInt();
                }

                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

                requireView().findViewById<ImageView>(R.id.ivCertificate).setImageBitmap(bitmap)
                }
            }

        }

        // The superclass handler runs after the picker result is handled, including for requests
        // this method ignores.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getViewId(): Int  = R.layout.fragment_serviceman_add_certificate_new

}
