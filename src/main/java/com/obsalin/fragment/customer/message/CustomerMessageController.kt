/*
 * Wraps the customer's messaging and demand-card server calls, plus a device location lookup, for
 * the screen that owns this controller. Each network method builds a request that carries the
 * access token from client preferences and enqueues it through the customer factory. Most of them
 * pass the outcome to an IDataListener. Every callback's onRefreshCall repeats the same method
 * with the same arguments. Opening a thread in fetchMessageDetail leads into updateMessageStatu,
 * which sends back the ids of qualifying entries. getLocation keeps its tracker and last
 * coordinates in fields between calls.
 */
package com.obsalin.fragment.customer.message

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
import com.obsalin.dialog.GPSRequestDialog.GPSRequestDialog
import com.obsalin.model.AddServicemanInFavsRequest
import com.obsalin.model.BaseResponse
import com.obsalin.model.DeleteBlockFromServicemanRequest
import com.obsalin.model.customer.demand.detail.DemandCardCompleteRequest
import com.obsalin.model.customer.demand.detail.DemandCardRateAndCommentRequest
import com.obsalin.model.customer.demand.message.CustomerDetailMessageRequest
import com.obsalin.model.customer.demand.message.CustomerDetailsMessageResponse
import com.obsalin.model.customer.demand.message.CustomerMessageRequest
import com.obsalin.model.customer.demand.message.CustomerMessageResponse
import com.obsalin.model.customer.demand.message.CustomerRemoveMessageRequest
import com.obsalin.model.customer.demand.message.CustomerSendMessageRequest
import com.obsalin.model.customer.demand.message.CustomerUpdateStatusMessageRequest
import com.obsalin.utils.GPSTrackerNew
import com.obsalin.utils.IDataListener
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * The context given to BaseController is what getContext() returns later, for settings lookups,
 * the GPS dialog, the tracker and the geocoder.
 */
class CustomerMessageController(context: Context) : BaseController(context) {
    /**
     * Created lazily on the first getLocation call and reused after that, so every later lookup
     * uses the same tracker.
     */
    private var gps: GPSTrackerNew? = null
    /**
     * Overwritten on each fix that getLocation reads; a pair of 0.0 values is treated as no usable
     * position.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Requests one page with a fixed page size of 1000 and shows no progress bar; the listener
     * receives the response unchanged.
     */
    fun fetchMessages(pageIndex: Int, dataListener: IDataListener<CustomerMessageResponse>) {
        RestControllerFactory.getCustomerFactory()
                .fetchCustomerMessages(CustomerMessageRequest(AppcentApplication.getClientPreferences().getAccessToken(), pageIndex, 1000))
                ?.enqueue(object : AppcentCallBack<CustomerMessageResponse>() {
                    override fun onSuccess(response: CustomerMessageResponse) {
                        dataListener.onDataLoaded(response)
                    }

                    override fun onRefreshCall() {
                        fetchMessages(pageIndex, dataListener)
                    }
                })
    }

    /**
     * Shows the progress bar first and hides it on success; success means messageType 1, so a
     * messageType of 0 or any other value reaches the listener as false.
     */
    fun removeMessage(messageIds: List<String>, dataListener: IDataListener<Boolean>) {
        showProgressBar()
        RestControllerFactory.getCustomerFactory()
                ?.removeMessage(CustomerRemoveMessageRequest(AppcentApplication.getClientPreferences().getAccessToken(), messageIds))
                ?.enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response.messageType == 1)
                    }

                    override fun onRefreshCall() {
                        removeMessage(messageIds, dataListener)
                    }
                })
    }

    /**
     * The `in Boolean` projection lets callers pass a listener typed for any supertype of Boolean,
     * such as IDataListener<Any>.
     */
    fun sendMessage(messageId: String, messageType: String, message: String, dataListener: IDataListener<in Boolean>) {
        RestControllerFactory.getCustomerFactory()
                .sendMessage(CustomerSendMessageRequest(AppcentApplication.getClientPreferences().getAccessToken(), messageId, messageType, message))
                ?.enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        dataListener.onDataLoaded(response.messageType == 1)
                    }

                    override fun onRefreshCall() {
                        sendMessage(messageId, messageType, message, dataListener)
                    }
                })
    }

    /**
     * Nothing is reported back, because onSuccess ignores the response; it is driven from
     * fetchMessageDetail after a thread loads.
     */
    fun updateMessageStatu(messageId: String, messageDetailIds: List<String>) {
        RestControllerFactory.getCustomerFactory()
                .updateStatusMessage(CustomerUpdateStatusMessageRequest(AppcentApplication.getClientPreferences().getAccessToken(), messageId, messageDetailIds))
                ?.enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {}
                    override fun onRefreshCall() {
                        updateMessageStatu(messageId, messageDetailIds)
                    }
                })
    }

    /**
     * Uses a page size of 10000. The listener gets the response before any status update is sent,
     * so the screen renders first.
     */
    fun fetchMessageDetail(isOnlyMessage: Boolean, messageId: String?, demandCardId: String?, servicemanId: String?, pageIndex: Int, dataListener: IDataListener<CustomerDetailsMessageResponse>) {
        RestControllerFactory.getCustomerFactory()
                .fetchDetailMessage(CustomerDetailMessageRequest(AppcentApplication.getClientPreferences().getAccessToken(), isOnlyMessage, messageId, demandCardId, servicemanId, pageIndex, 10000))
                ?.enqueue(object : AppcentCallBack<CustomerDetailsMessageResponse>() {
                    override fun onSuccess(response: CustomerDetailsMessageResponse) {
                        dataListener.onDataLoaded(response)
                        // Collect unread messages sent by the serviceman so they can be marked as read
                        val updateMessageDetailIds: MutableList<String> = ArrayList()
                        // Walks every group and every entry inside it. For example, three entries
                        // of which two match the status and owner test give a two-id list.
                        for (message in response.messages) {
                            for (messageX in message.messages) {
                                // An entry counts only when its statusId equals this fixed string
                                // and messageOwner is 2; entries from any other owner are left
                                // alone.
                                if ((messageX.statusId == "mEQwIVSTEzA=") && (messageX.messageOwner == 2)) updateMessageDetailIds.add(messageX.id)
                            }
                        }
                        // Avoids a status request when no entry qualifies.
                        if (updateMessageDetailIds.size == 0) return
                        // Uses the messageId from the response rather than the argument, so a
                        // thread opened by demandCardId or servicemanId with a null messageId is
                        // still updated.
                        updateMessageStatu(response.messageId, updateMessageDetailIds)
                    }

                    override fun onRefreshCall() {
                        fetchMessageDetail(isOnlyMessage, messageId, demandCardId, servicemanId, pageIndex, dataListener)
                    }
                })
    }

    /**
     * Sends a plain map instead of a request model, so the key strings must match the server's
     * field names exactly; the reply is ignored.
     */
    fun fetchHidePopup(messageId: String) {
        val parameters = HashMap<String, Any>()
        parameters["AccessToken"] = AppcentApplication.getClientPreferences().getAccessToken()
        parameters["MessageId"] = messageId
        RestControllerFactory.getCustomerFactory()?.hidePopup(parameters)
                ?.enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {

                    }

                    override fun onRefreshCall() {
                        fetchHidePopup(messageId)
                    }
                })


    }

    /**
     * The Active flag is sent as given, and the full response reaches the listener whatever its
     * messageType.
     */
    fun dealWithServiceman(messageId: String, isActive: Boolean, dataListener: IDataListener<BaseResponse>) {

        val parameters = HashMap<String, Any>()
        parameters["AccessToken"] = AppcentApplication.getClientPreferences()!!.getAccessToken()
        parameters["DemandCardMessageId"] = messageId
        parameters["Active"] = isActive
        RestControllerFactory.getCustomerFactory()?.dealWithServiceman(parameters)
                ?.enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        dataListener.onDataLoaded(response)

                    }

                    override fun onRefreshCall() {
                        dealWithServiceman(messageId, isActive, dataListener)
                    }
                })


    }

    /**
     * A messageType of 0 shows the server's message as a toast and never calls the listener; any
     * other value hides the progress bar and passes the response on.
     */
    fun demandCardComplete(demandCardId: String, servicemanId: String, dataListener: IDataListener<BaseResponse>) {
        showProgressBar()
        RestControllerFactory.getCustomerFactory()
                .demandCardComplete(DemandCardCompleteRequest(AppcentApplication.getClientPreferences().getAccessToken(), demandCardId, servicemanId))
                ?.enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        if (response.messageType == 0) {
                            hideProgressBar()
                            showFailToast(response.message)
                        } else {
                            hideProgressBar()
                            dataListener.onDataLoaded(response)
                        }
                    }

                    override fun onRefreshCall() {
                        demandCardComplete(demandCardId, servicemanId, dataListener)
                    }
                })
    }

    /**
     * On KitKat and later it reads LOCATION_MODE. A missing setting falls back to 0, which equals
     * LOCATION_MODE_OFF, so the result is false. Earlier versions treat a non-empty
     * allowed-providers string as enabled.
     */
    val isGPSGEnabled: Boolean
        get() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val locationMode: Int = try {
                    Settings.Secure.getInt(getContext()!!.getContentResolver(), Settings.Secure.LOCATION_MODE)
                } catch (e: Settings.SettingNotFoundException) {
                    e.printStackTrace()
                    0
                }
                return locationMode != Settings.Secure.LOCATION_MODE_OFF
            }
            val locationProviders: String? = Settings.Secure.getString(getContext()!!.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            return !TextUtils.isEmpty(locationProviders)
        }

    /**
     * The listener gets true only for messageType 1; any other value gives false and a fixed
     * failure toast.
     */
    fun addToFavorites(id: String, dataListener: IDataListener<Boolean>) {
        RestControllerFactory.getCustomerFactory()?.addToFavorites(AddServicemanInFavsRequest(AppcentApplication.getClientPreferences().getAccessToken(), id))
                ?.enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        hideProgressBar()
                        if (response.messageType == 1) {
                            dataListener.onDataLoaded(true)
                        } else {
                            dataListener.onDataLoaded(false)
                            showFailToast("Favorilere Eklenemedi!")
                        }
                    }

                    override fun onRefreshCall() {
                        addToFavorites(id, dataListener)
                    }
                })
    }

    fun deleteBlockFromServiceman(id: String, dataListener: IDataListener<Boolean>) {
        // The request takes a list, so the single id is wrapped in a one-element list.
        val servicemanIds: MutableList<String> = ArrayList()
        servicemanIds.add(id)
        RestControllerFactory.getCustomerFactory()?.deleteBlockFromServiceman(
                DeleteBlockFromServicemanRequest(AppcentApplication.getClientPreferences().getAccessToken(), servicemanIds))
                ?.enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        if (response.messageType == 1) {
                            dataListener.onDataLoaded(true)
                        } else {
                            // On failure the server's own message is shown before false is
                            // delivered.
                            showFailToast(response.message)
                            dataListener.onDataLoaded(false)
                        }
                    }

                    override fun onRefreshCall() {
                        deleteBlockFromServiceman(id, dataListener)
                    }
                })
    }

    fun showGPSAlert() {
        // Needs a non-null context; the `!!` throws otherwise.
        GPSRequestDialog(getContext()!!).show()
    }

    /**
     * The checks run in order: location setting, current fix, context, zero coordinates, geocoder
     * result. Only a missing fix reports null to the listener; the other early exits just hide the
     * application's progress dialog. Geocoder lookups can throw IOException, which is declared
     * here.
     */
    @Throws(IOException::class)
    fun getLocation(dataListener: IDataListener<String?>) {
        // The cast requires the context to be a BaseActivity; any other context throws
        // ClassCastException.
        if (gps == null) gps = GPSTrackerNew(getContext() as BaseActivity)
        if (!isGPSGEnabled) {
            AppcentApplication.getProgressDialog()?.hideProgress()
            return
        }
        // The fix is read three times, once here and once for each coordinate, and each read goes
        // through the tracker.
        if (gps!!.getCurrentLocation() == null) {
            dataListener.onDataLoaded(null)
            return
        }
        latitude = gps!!.getCurrentLocation()!!.latitude
        longitude = gps!!.getCurrentLocation()!!.longitude
        if (getContext() == null) {
            AppcentApplication.getProgressDialog()?.hideProgress()
            return
        }
        // Both values being exactly 0.0 counts as no position. For example, (0.0, 0.0) returns
        // here, while (0.0, 29.0) goes on to geocoding.
        if (latitude == 0.0 && longitude == 0.0) {
            AppcentApplication.getProgressDialog()?.hideProgress()
            return
        }
        val geocoder = Geocoder(getContext(), Locale.getDefault())
        // Asks for at most one result, and only the first address line of that result is
        // delivered.
        val addresses = geocoder.getFromLocation(latitude, longitude, 1)
        if (addresses == null || addresses.isEmpty()) {
            AppcentApplication.getProgressDialog()?.hideProgress()
            return
        }
        dataListener.onDataLoaded(addresses[0].getAddressLine(0))
    }

    /**
     * The comment and ratingScore are sent unchecked; the listener receives true only when
     * messageType is 1.
     */
    fun demandCardRate(demandCardId: String, comment: String, ratingScore: Int, dataListener: IDataListener<Boolean>) {
        RestControllerFactory.getCustomerFactory()?.demandCardRateAndComment(DemandCardRateAndCommentRequest(AppcentApplication.getClientPreferences().getAccessToken(), demandCardId, comment, ratingScore))
                ?.enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                      hideProgressBar()
                        dataListener.onDataLoaded(response.messageType == 1)
                    }

                    override fun onRefreshCall() {
                        demandCardRate(demandCardId, comment, ratingScore, dataListener)

                    }
                })
    }

    /**
     * The messageId argument is sent under the DemandCardMessageDetailId key, so callers pass a
     * detail entry id, together with the approve and serviceman-complete flags.
     */
    fun approvalReferencePhoto(isApproval: Boolean, isServicemanCompleteRequest: Boolean, messageId: String, dataListener: IDataListener<BaseResponse>) {
        showProgressBar()
        val parameters = HashMap<String, Any>()
        parameters["AccessToken"] = AppcentApplication.getClientPreferences().getAccessToken()
        parameters["DemandCardMessageDetailId"] = messageId
        parameters["IsApprove"] = isApproval
        parameters["IsServicemanCompleteRequest"] = isServicemanCompleteRequest

        RestControllerFactory.getCustomerFactory()?.approvalReferencePhoto(parameters)
                ?.enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        // A messageType of 0 shows the server's message and skips the listener;
                        // any other value delivers the response first and then hides the progress
                        // bar.
                        if (response.messageType == 0) {
                            hideProgressBar()
                            showFailToast(response.message)
                        } else {
                            dataListener.onDataLoaded(response)
                            hideProgressBar()
                        }

                    }

                    override fun onRefreshCall() {
                        approvalReferencePhoto(isApproval, isServicemanCompleteRequest, messageId, dataListener)
                    }
                })
    }
}
