/*
 * Wraps the serviceman chat network calls and the device location lookup used by the chat screen.
 * Each request is built with the access token read from client preferences at call time and is
 * enqueued through the REST factory. Results return to the caller through IDataListener, and
 * onRefreshCall rebuilds and re-sends the same request, so a retried call picks up whatever token
 * is stored by then. Loading message details also sends a status update for the other party's
 * unread messages. Location lookup keeps the tracker and the last coordinates in fields and turns
 * them into one address line with the platform Geocoder.
 */
package com.obsalin.fragment.serviceman.demand.ServicemanChatFragment

import android.content.Context
import android.location.Geocoder
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseActivity
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.BaseResponse
import com.obsalin.model.servicemanModel.message.ServicemanMessageDetailRequest
import com.obsalin.model.servicemanModel.message.ServicemanMessageDetailResponse
import com.obsalin.model.servicemanModel.message.ServicemanSendMessageRequest
import com.obsalin.model.servicemanModel.message.ServicemanUpdateStatusMessageRequest
import com.obsalin.utils.GPSTrackerNew
import com.obsalin.utils.IDataListener
import java.io.IOException
import java.util.Locale

class ServicemanChatController(context: Context) : BaseController(context) {

    /**
     * Both start at 0.0 and are overwritten from the tracker on each getLocation call; the pair
     * 0.0, 0.0 is treated there as no usable fix.
     */
    private var latitude: Double? = 0.0
    private var longitude: Double? = 0.0
    /**
     * Created lazily on the first getLocation call and reused afterwards, so the context must be a
     * BaseActivity by then.
     */
    private var gps: GPSTrackerNew? = null

    /**
     * The listener receives the response before the unread scan runs, so the caller sees the
     * messages as the server returned them. Every call, including each periodic refresh from the
     * chat screen, can therefore trigger one status update.
     */
    fun fetchMessageDetail(isOnlyMessage: Boolean,
                           messageId: String?,
                           demandCardId: String?,
                           pageIndex: Int,
                           dataListener: IDataListener<ServicemanMessageDetailResponse>) {
        val request = ServicemanMessageDetailRequest(
                AppcentApplication.clientPreferences.accessToken,
                isOnlyMessage,
                messageId,
                demandCardId,
                pageIndex, 10000)

        RestControllerFactory.servicemanFactory.fetchServicemanDetailMessage(request).enqueue(object : AppcentCallBack<ServicemanMessageDetailResponse>() {
            override fun onSuccess(response: ServicemanMessageDetailResponse) {
                dataListener.onDataLoaded(response)

                // Collect unread messages sent by the other party so they can be marked as read
                val getNewMessageIds = ArrayList<String>()
                // Responses group messages, and the nested loops walk every group so that a
                // message in any group can be marked.
                response.messages.forEach({
                    it.messages.forEach({
                        if (it.statusId == "mEQwIVSTEzA=" && it.messageOwner == 1) {
                            getNewMessageIds.add(it.id)
                        }
                    })
                })
                // No update request is sent when nothing matched, for example when every message
                // from the other party already has a different status.
                if (getNewMessageIds.size != 0) {
                    updateMessageStatu(response.messageId, getNewMessageIds)
                }


            }

            // Reissues the request with the same arguments and listener; rebuilding the request
            // object reads the access token again.
            override fun onRefreshCall() {
                fetchMessageDetail(isOnlyMessage, messageId, demandCardId, pageIndex, dataListener)
            }

        })
    }

    /**
     * The success body is ignored and no listener is involved, so the caller is never told whether
     * the marking went through.
     */
    private fun updateMessageStatu(messageId: String, messageIds: List<String>) {
        val request = ServicemanUpdateStatusMessageRequest(AppcentApplication.clientPreferences.accessToken, messageId, messageIds)

        RestControllerFactory.servicemanFactory.updateStatusMessage(request).enqueue(object : AppcentCallBack<BaseResponse>() {
            override fun onRefreshCall() {
                updateMessageStatu(messageId, messageIds)
            }

            override fun onSuccess(response: BaseResponse) {
            }

        })
    }

    /**
     * The access token and the message id go out as a plain map under the keys AccessToken and
     * MessageId rather than as a request model.
     */
    fun demandComplete(messageId: String, dataListener: IDataListener<BaseResponse>) {
        val map = HashMap<String, String>()
        map["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        map["MessageId"] = messageId

        RestControllerFactory.servicemanFactory.demandComplete(map).enqueue(object : AppcentCallBack<BaseResponse>() {
            override fun onRefreshCall() {
                demandComplete(messageId, dataListener)
            }

            override fun onSuccess(response: BaseResponse) {
            }
        })
    }

    /**
     * The accept and billboard flags and both ids are sent as given; messageType is the server's
     * type code string, not an enum.
     */
    fun sendMessage(isAcceptMessage: Boolean, isBillBoardInformationMessage: Boolean, demandCardId: String?, messageId: String?, messageType: String, message: String, dataListener: IDataListener<Boolean>) {
        val request = ServicemanSendMessageRequest(AppcentApplication.clientPreferences.accessToken, isAcceptMessage, isBillBoardInformationMessage, demandCardId, messageId, messageType, message)

        RestControllerFactory.servicemanFactory.sendMessage(request).enqueue(object : AppcentCallBack<BaseResponse>() {
            override fun onSuccess(response: BaseResponse) {
                // The listener gets true only when the response's messageType is 1; any other
                // value, for example 0, is reported as false.
                dataListener.onDataLoaded(response.messageType == 1)
            }

            override fun onRefreshCall() {
                sendMessage(isAcceptMessage, isBillBoardInformationMessage, demandCardId, messageId, messageType, message, dataListener)
            }
        })
    }

    /**
     * On KitKat and later the secure LOCATION_MODE setting decides: any mode other than off counts
     * as enabled, and a missing setting counts as disabled. Older versions only check whether the
     * allowed-providers string is non-empty.
     */
    fun isGPSGEnabled(): Boolean {
        val locationProviders: String

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val locationMode: Int
            try {
                locationMode = Settings.Secure.getInt(context!!.contentResolver, Settings.Secure.LOCATION_MODE)

            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            locationProviders = Settings.Secure.getString(context!!.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            return !TextUtils.isEmpty(locationProviders)
        }
    }


    @Throws(IOException::class)
    fun getLocation(dataListener: IDataListener<String?>){
        // The cast fails unless the controller was built with an activity context of type
        // BaseActivity.
        if (gps == null) gps = GPSTrackerNew(context as BaseActivity)
        // With location off, the method hides the progress dialog and returns without calling the
        // listener, so a caller that retries on a null result stops here.
        if (!isGPSGEnabled()) {
            AppcentApplication.progressDialog.hideProgress()
            return
        }
        // No fix yet is reported as null, which lets the caller schedule another attempt.
        if (gps!!.currentLocation == null) dataListener.onDataLoaded(null)
        else {
            latitude = gps!!.currentLocation!!.latitude
            longitude = gps!!.currentLocation!!.longitude
            if (context == null) {
                AppcentApplication.progressDialog.hideProgress()
                return
            }
            // A fix of exactly 0.0, 0.0 is handled like a missing context: the progress dialog is
            // hidden and the listener is not called.
            if (latitude == 0.0 && longitude == 0.0) {
                AppcentApplication.progressDialog.hideProgress()
                return
            }
            val geoCoder = Geocoder(context, Locale.getDefault())
            // Asks for at most one result and passes on only its first address line. This
            // synchronous lookup can throw IOException, which the method declares.
            val addresses = geoCoder.getFromLocation(latitude!!, longitude!!, 1)
            // A null or empty geocoder result hides the progress dialog without calling the
            // listener.
            if (addresses == null || addresses.isEmpty()) {
                AppcentApplication.progressDialog.hideProgress()
            } else {
                dataListener.onDataLoaded(addresses[0].getAddressLine(0))
            }
        }
    }
}
