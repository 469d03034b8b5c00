/*
 * Bottom sheet that lets the user pick one photo, preview it and upload it base64-encoded as a
 * reference job for the message whose id arrives in the "messageId" argument. Tapping the
 * reference image opens PhotoUpdateDialog. Its actionType, read on dismiss, starts ImagePicker for
 * the camera or the gallery with request code 1907. onActivityResult stores the picked file in
 * imgFile and shows it, and the send button uploads that file. imgFile is the state shared by
 * these steps: the remove icon clears it, and sending does nothing while it is null or the file is
 * gone.
 */
package com.obsalin.fragment.serviceman.demand.ServicemanChatFragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.dialog.PhotoUpdateDialog.PhotoUpdateDialog
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.model.BaseResponse
import com.obsalin.model.ServicemanAddReferenceJobsRequest
import com.obsalin.utils.fileToBase64

import java.io.File

@SuppressLint("ValidFragment", "SetTextI18n")
class ReferenceBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Assigned only when arguments exist, so the fragment must be created with a "messageId"
     * argument before addReferanceJob reads it.
     */
    lateinit var messageId: String

    lateinit var removeView: ImageView
    lateinit var referenceView: ImageView
    lateinit var btnSend: Button
    /**
     * Currently chosen photo. It is null until a pick succeeds and is reset to null by the remove
     * icon.
     */
    var imgFile: File? = null
    /**
     * Used only to show the success toast. It stays null if there was no context when the view was
     * created.
     */
    private var servicemanChatController: ServicemanChatController? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_bottom_add_reference, container, false)

        if (context != null) {
            servicemanChatController = ServicemanChatController(context!!)
        }

        if (arguments != null) {
            messageId = arguments!!.getString("messageId").toString()
        }


        removeView = view.findViewById(R.id.ivRemove)
        referenceView = view.findViewById(R.id.referenceView)
        // Starts hidden because no photo is chosen yet, and confUI(true) reveals it after a pick.
        removeView.visibility = View.GONE
        val cancelView = view.findViewById<ImageView>(R.id.ivDismiss)
        btnSend = view.findViewById(R.id.btnSend)

        cancelView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })

        removeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                imgFile = null
                confUI(false)
            }
        })

        referenceView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                openRefOptions()
            }
        })

        btnSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Both checks must pass, or the tap is ignored silently.
                if (imgFile != null) {
                    if (imgFile!!.exists()) {
                        btnSend.setEnabled(true)
                        // Stops further clicks so a second tap cannot start another upload while
                        // this one runs.
                        btnSend.setClickable(false)
                        addReferanceJob()
                    }
                }

            }
        })
        return view
    }

    /**
     * true shows the remove icon next to a preview. false hides the icon and puts back the camera
     * placeholder, which wipes the preview bitmap.
     */
    private fun confUI(flag: Boolean) {
        if (flag) {
            removeView.visibility = View.VISIBLE
        } else {
            removeView.visibility = View.GONE
            referenceView.setImageResource(R.drawable.ic_add_referance_camera)
        }
    }

    private fun openRefOptions() {
        val activity = activity!!

        val photoDialog = PhotoUpdateDialog(activity, false)
        photoDialog.show()

        photoDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            @SuppressLint("MissingPermission")
            override fun onDismiss(dialog: DialogInterface) {
                // actionType 1 opens the camera and 2 opens the gallery with a single-image limit.
                // Any other value, such as dismissing without a choice, starts nothing.
                when (photoDialog.actionType) {

                    1 -> {
                        // The host activity receives the result for request code 1907, so it must
                        // pass that result on for onActivityResult here to run.
                        ImagePicker.cameraOnly().start(this@ReferenceBottomSheetFragment.activity, 1907)
                    }
                    2 -> {
                        ImagePicker.create(this@ReferenceBottomSheetFragment.activity).single().start(1907)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // requestCode and resultCode are not checked. When no image comes back, the earlier
        // imgFile and preview stay as they were.
        val image = ImagePicker.getFirstImageOrNull(data)

        if (image != null) {
            imgFile = File(image!!.path)
        }

        if (imgFile != null) {
            if (imgFile!!.exists()) {
                val myBitmap = BitmapFactory.decodeFile(imgFile?.absolutePath)
                referenceView.setImageBitmap(myBitmap)
                confUI(true)
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    fun addReferanceJob() {
        // The whole file is read into one base64 string before the request is built.
        val base64 = fileToBase64(imgFile!!)

        RestControllerFactory.getServicemanFactory().addReferenceJobs(
            ServicemanAddReferenceJobsRequest(
                AppcentApplication.getClientPreferences().getAccessToken(),
                base64,
                4,
                messageId
            )
        )
            .enqueue(object : AppcentCallBack<BaseResponse>() {
                override fun onSuccess(response: BaseResponse) {
                    // messageType 1 shows a toast and closes the sheet. 0 closes it and shows the
                    // server's message in a dialog. Any other value only writes a log line, and
                    // the sheet stays open.
                    if (response.messageType == 1) {

                        servicemanChatController?.showSuccessToast("Başarıyla gönderildi")


                        // Dismisses only while the fragment is still attached, since the response
                        // may arrive after the sheet has been closed.
                        if (isAdded) dismiss()
                    } else if (response.messageType == 0) {
                        if (!isAdded) return

                        dismiss()

                        val dialog = StatusCustomDialog(
                            context!!,
                            R.drawable.ic_popup_cancel, "Dikkat",
                            response.message, "Tamam",
                            null, object : StatusCustomDialog.OnActionListener {
                                override fun onDone() {

                                }

                                override fun onCancel() {

                                }
                            }
                        )
                        dialog.setCancelable(false)
                        dialog.show()

                    } else {
                        Log.d("Fotoğraf yüklenemedi !", "referenceView.bottomsheet")
                    }

                }

                override fun onRefreshCall() {
                    // Builds the request again from the current imgFile and messageId.
                    addReferanceJob()
                }
            })
    }

}
