/*
 * Shows the serviceman's personal content list. It hides nothing from the bottom navigation bar,
 * sets the toolbar title and fills the name from the profile cached in preferences. It then asks
 * the controller for the list. When the list arrives, it binds a RecyclerView adapter whose item
 * taps push a detail fragment, and only then requests a QR code, which it decodes from base64 and
 * shows. The cached profile in servicemanProfileResponse is shared with the click on the limit
 * text, which opens the card web view only when a profile was cached. The controller must exist
 * before setQrCode runs, since its calls go through a safe-call.
 */
package com.obsalin.fragment.serviceman.specialToMe.ServicemanSpecialToMeFragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.serviceman.specialToMe.SpecialToMeDatail.SpecialForMeDetailFragment
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.QRCode
import com.obsalin.model.ServicemanProfileResponse
import com.obsalin.model.servicemanModel.specialforme.Content
import com.obsalin.model.servicemanModel.specialforme.ServicemanPoint
import com.obsalin.model.servicemanModel.specialforme.SpecialForMeListResponse
import com.obsalin.utils.IDataListener
import com.obsalin.utils.StringTools

class ServicemanSpecialToMeFragment : BaseFragment() {

    lateinit var cardLimit : TextView
    /**
     * Set only by loadOfflineData from the cached preferences. It stays null when nothing is
     * cached, and then tapping the limit text does nothing.
     */
    private var servicemanProfileResponse: ServicemanProfileResponse? = null

    override fun getViewId(): Int {
        return R.layout.fragment_serviceman_for_me
    }

    /**
     * Created in onCreateFinished. While it is null, the safe-calls in setQrCode and setCardPoint
     * send no request.
     */
    private var servicemanCardController: ServicemanSpecialToMeController? = null

    override fun onCreateFinished() {
        (activity as? ServicemanMainPageActivity)?.setBottomNavigationBar(true)

        requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Bana Özel"
        // Runs before the network fetch, so the name shows from the cache at once and the profile
        // is ready for the limit click.
        loadOfflineData()

        LogFirebaseEvent("hm_notifications")
        servicemanCardController = ServicemanSpecialToMeController(parent!!)
        servicemanCardController?.fetchSpecialToMe(object: IDataListener<SpecialForMeListResponse> {
            override fun onDataLoaded(data: SpecialForMeListResponse) {
                injectAdapter(data.contents)
                // The QR request is chained inside this callback, so it starts only after the list
                // call has delivered data.
                setQrCode()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun initListeners() {
        requireView().findViewById<TextView>(R.id.tvServicemanLimit)?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvServicemanLimit -> {
                // The phone and card numbers come only from the cached profile, so without it
                // there is nothing to open.
                if (servicemanProfileResponse != null) {
                    NavigationHelper.startServicemanCardWebViewFragment(
                        fragmentManager!!,
                        servicemanProfileResponse!!.profile.phoneNumber,
                        servicemanProfileResponse!!.cardNumber
                    )
                }
            }
        }
    }

    private fun injectAdapter(contents: List<Content>?) {
        if (context != null) {
            // An empty list binds an empty adapter, while a null list makes contents!! throw here.
            val adapter = ServicemanSpecialToForMeAdapter(context!!, contents!!)
            requireView().findViewById<RecyclerView>(R.id.rvSpacialForMe)?.adapter = adapter
            // The view is looked up again for the layout manager, and the vertical
            // LinearLayoutManager uses parent as its context.
            requireView().findViewById<RecyclerView>(R.id.rvSpacialForMe)?.layoutManager = LinearLayoutManager(
                parent
            )
            // Each tapped item opens its own detail fragment on the back stack, so pressing back
            // returns to this list.
            adapter.onClickListener { content: Content ->
                fragmentManager?.let {
                    NavigationHelper.addFragmentWithBackStack(
                        it,
                        SpecialForMeDetailFragment.newInstance(content))
                }
            }
        }
    }

    private fun loadOfflineData() {
        val profileResponse = AppcentApplication.clientPreferences.servicemanProfileData
        if (profileResponse != null){
            servicemanProfileResponse = profileResponse
            // The full name is the first and last name, each passed through
            // capitalizeFirstCharacters and joined by one space.
            requireView().findViewById<TextView>(R.id.tvServicemanName)?.text =
                "${StringTools.capitalizeFirstCharacters(profileResponse.profile.firstName)} ${StringTools.capitalizeFirstCharacters(profileResponse.profile.lastName)}"
        }
    }

    private fun setQrCode() {
        servicemanCardController?.getQRCode(object : IDataListener<QRCode> {
            override fun onDataLoaded(data: QRCode) {
                // The QR response can arrive after the view is gone, and returning here keeps
                // requireView in injectQRCodeToView from throwing.
                if (view == null) return
                injectQRCodeToView(data.qrCode)
            }
        })
    }

    private fun setCardPoint() {
        servicemanCardController?.getServicemanPoint(object : IDataListener<ServicemanPoint> {
            override fun onDataLoaded(data: ServicemanPoint) {
                // The point text is replaced only when the value is non-empty, so null or empty
                // keeps the current text. The QR reload follows either way.
                if (!data.servicemanPoint.isNullOrEmpty()) cardLimit.text = data.servicemanPoint
                setQrCode()
            }
        })
    }

    private fun injectQRCodeToView(base64QRCode: String) {
        // The QR code arrives as a PNG data URI; strip the prefix before decoding
        val imageBytes =
            Base64.decode(base64QRCode.replace("data:image/png;base64,", ""), Base64.DEFAULT)
        // decodeByteArray returns null when the bytes are not a valid image, and the check below
        // then leaves the ImageView unchanged.
        val decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        val imageView = requireView().findViewById<ImageView>(R.id.ivQRCode)
        if (imageView != null && decodedImage != null) {
            imageView.setImageBitmap(decodedImage)
        }
    }


}
