/*
 * Lists the serviceman's certificates, lets the user delete one, and starts the flow for adding a
 * new one. On creation, the fragment hides the bottom bar, creates the controller and loads the
 * list. Each load builds a fresh adapter whose remove click opens a confirmation dialog before
 * removeCertifica is called. The add button opens a photo dialog, and its actionType on dismiss
 * picks the camera or the gallery picker. onActivityResult then sends the chosen image path to the
 * certificate update fragment.
 */
package com.obsalin.fragment.serviceman.profile.editProfile.certificate.ServicemanCertificateFragment

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.model.Image
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.adapter.serviceman.CertificateAdapter
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.dialog.PhotoUpdateDialog.PhotoUpdateDialog
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.BaseResponse
import com.obsalin.model.Certificate
import com.obsalin.model.ServicemanUpdateCertificateStatus
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener
import kotlinx.android.synthetic.main.fragment_serviceman_certificate.*

class ServicemanCertificateFragment : BaseFragment(), View.OnClickListener {

    // Null until onCreateFinished. Because getCertificate uses a safe call, loading before that
    // sends no request at all.
    private var servicemanCertificateController: ServicemanCertificateController? = null
    private var certificateAdapter : CertificateAdapter? = null
    // Holds the last image picked, and is overwritten on each picker result.
    private var image: Image? = null

    override fun getViewId(): Int {
        return R.layout.fragment_serviceman_certificate
    }

    // The controller is created before getCertificate runs, so the first load actually reaches the
    // service.
    override fun onCreateFinished() {
        (activity as? ServicemanMainPageActivity)!!.setBottomNavigationBar(false)
        servicemanCertificateController = ServicemanCertificateController(parent!!)
        tvCenteralText.text = "Sertifikalarım"
        ivBack.visibility = View.VISIBLE
        getCertificate()
    }

    private fun getCertificate() {
        servicemanCertificateController?.getServicemansCertificates(object :
            IDataListener<List<Certificate>> {
            override fun onDataLoaded(data: List<Certificate>) {
                injectCertificate(data)
            }
        })
    }

    // Every call replaces the adapter, its list and its click listener. Rows removed earlier are
    // therefore not carried over to a reload.
    private fun injectCertificate(list: List<Certificate>) {
        certificateAdapter = CertificateAdapter(parent!!)
        certificateAdapter?.setCertificateList(list)
        certificateAdapter?.swipe(true)


        rvCertificate?.apply {
            layoutManager = LinearLayoutManager(this@ServicemanCertificateFragment.parent!!, LinearLayoutManager.VERTICAL, false)
        }
        rvCertificate?.adapter = certificateAdapter
        // Remove clicks come back with the row's position and certificate id. Only the id decides
        // which row is later dropped.
        certificateAdapter?.setOnclickListener(object : CertificateAdapter.OnClickListener {
            override fun onClickRemove(position: Int,id : String) {

                // Nothing is sent until the user presses "Evet". onDone then starts the delete
                // request with the clicked position and id.
                val dialog = StatusCustomDialog(parent!!,
                    R.drawable.ic_popup_trash,
                    "Uyarı",
                    "Sertifikanız silinsin mi? ",
                    "Evet",
                    "Vazgeç",
                    object : StatusCustomDialog.OnActionListener {
                        override fun onDone() {
                            removeCertifica(position,id)
                        }

                        override fun onCancel() {}
                    })
                // Because the dialog cannot be cancelled, only its two buttons close it. "Vazgeç"
                // does nothing, so the row stays.
                dialog.setCancelable(false)
                dialog.show()

            }

            override fun onClickInfo(position: Int, certificate: Certificate) {

            }

        })

    }

    // The row with this id is removed locally only when messageType is 1. Any other value keeps
    // it and shows a warning. The row is looked up when the answer comes, so rows removed since
    // the click don't shift it.
    fun removeCertifica(position: Int, id:String ) {

        val service = RestControllerFactory.getServicemanFactory().updateCertificate(
            ServicemanUpdateCertificateStatus(Constant.accessToken,AppcentApplication.clientPreferences.accessToken,id,"F2+UoiODQPM=")
        )
        service.enqueue(object : AppcentCallBack<BaseResponse>() {
            override fun onSuccess(response: BaseResponse) {
                if (response.messageType == 1) {
                    certificateAdapter?.removeItemWithId(id)
                } else {
                    servicemanCertificateController?.showWarningToast("Silinemedi")
                }
            }

            // A refresh repeats the delete with the same position and id, using the token stored
            // by then.
            override fun onRefreshCall() {
                removeCertifica(position,id)
            }
        })
    }

    // Only llAddCertificate is routed to onClick, so the when branch in onClick sees no other ids.
    override fun initListeners() {
        llAddCertificate?.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llAddCertificate -> {
                openProfileOptions()
            }
        }

    }

    private fun openProfileOptions() {
        var photoUpdateDialog: PhotoUpdateDialog? = null
        photoUpdateDialog = PhotoUpdateDialog(parent!!, false)
        photoUpdateDialog?.show()

        // The listener is attached right after show. It runs once the dialog closes, reading
        // whatever actionType the dialog recorded.
        photoUpdateDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface?) {
                // An actionType of 1 opens the camera and 2 opens a single-image gallery pick. Any
                // other value starts no picker.
                if (photoUpdateDialog?.actionType == 1) {
                    ImagePicker.cameraOnly().start(this@ServicemanCertificateFragment)
                } else
                    if (photoUpdateDialog?.actionType == 2) {
                        ImagePicker.create(this@ServicemanCertificateFragment)
                            .single().start()
                    } else if (photoUpdateDialog?.actionType == 3) {

                    }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results belonging to the image picker are handled here. All other results go
        // straight to super.
        if (ImagePicker.shouldHandle(
                requestCode,
                resultCode,
                data
            )
        ) {
            image = ImagePicker.getFirstImageOrNull(data)
            // The path of the first picked image is passed on to the certificate update screen,
            // which opens through the fragment manager.
            NavigationHelper.startServicemanCertificationUpdateFragment(fragmentManager!!,image!!.path)
        }
        // super is called for every result, whether or not the picker handled it.
        super.onActivityResult(requestCode, resultCode, data)
    }



}
