/*
 * Wraps the customer's demand card calls to the backend: listing cards by status with paging,
 * loading one card's detail, cancelling, removing, updating, listing active servicemen,
 * completing, and rating or editing a rating. Each call follows one pattern: it builds a request
 * holding the access token read from client preferences, enqueues it on the customer REST factory,
 * and on success hides the progress bar and hands a result to the caller's IDataListener. Most
 * calls turn the response's messageType into a Boolean, true only when it equals 1. Two methods
 * put a dialog in front of the cancel and remove calls and notify the caller only after a
 * successful result.
 */
package com.obsalin.fragment.customer.demand

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.dialog.DemandCardStatusDialog.CustomerDemandCardCancelDialog
import com.obsalin.dialog.DemandCardStatusDialog.DemandCardCancelModel
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.model.BaseResponse
import com.obsalin.model.customer.demand.DemandCardRequest
import com.obsalin.model.customer.demand.DemandCardsResponse
import com.obsalin.model.customer.demand.detail.DemandCardActiveServiceman
import com.obsalin.model.customer.demand.detail.DemandCardActiveServicemanRequest
import com.obsalin.model.customer.demand.detail.DemandCardActiveServicemanResponse
import com.obsalin.model.customer.demand.detail.DemandCardCancelRequest
import com.obsalin.model.customer.demand.detail.DemandCardCompleteRequest
import com.obsalin.model.customer.demand.detail.DemandCardDetail
import com.obsalin.model.customer.demand.detail.DemandCardDetailRequest
import com.obsalin.model.customer.demand.detail.DemandCardDetailResponse
import com.obsalin.model.customer.demand.detail.DemandCardRateAndCommentRequest
import com.obsalin.model.customer.demand.detail.DemandCardRemoveRequest
import com.obsalin.model.customer.demand.detail.DemandCardUpdateRequest
import com.obsalin.model.customer.demand.detail.UpdateDemandCardRateAndCommentRequest
import com.obsalin.utils.IDataListener

class CustomerDemandCardController(context: Context) : BaseController(context) {

    /**
     * Page size sent with every list request; with pageIndex 2 the request asks for page 2 with a
     * page size of 20. Nothing in this class changes it.
     */
    private var pageSize: Int = 20

    /**
     * statusId and pageIndex go into the request unchanged, and the response reaches the listener
     * whole, so paging and status handling stay with the caller.
     */
    fun fetchDemand(statusId: List<String>,
                    pageIndex: Int,
                    dataListener: IDataListener<DemandCardsResponse>) {
        showProgressBar()
        val baseRequest: DemandCardRequest = DemandCardRequest(AppcentApplication.getClientPreferences().getAccessToken(), statusId, pageIndex, pageSize)
        RestControllerFactory
                .getCustomerFactory()
                .fetchDemandCard(baseRequest)
                .enqueue(object : AppcentCallBack<DemandCardsResponse>() {
                    override fun onSuccess(response: DemandCardsResponse) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response)
                    }

                    // Re-runs this method with the same arguments; because the request is rebuilt,
                    // the access token is read again from preferences and the progress bar is
                    // shown again.
                    override fun onRefreshCall() {
                        fetchDemand(statusId, pageIndex, dataListener)
                    }

                })
    }


    /**
     * Unwraps demandCardDetail from the response, so callers receive only the detail object and
     * never the wrapper.
     */
    fun fetchDemandDetail(demandCardId: String,
                          dataListener: IDataListener<DemandCardDetail>) {
        showProgressBar()
        val demandCardDetailRequest: DemandCardDetailRequest = DemandCardDetailRequest(AppcentApplication.getClientPreferences().getAccessToken(), demandCardId)
        RestControllerFactory
                .getCustomerFactory()
                .fetchDemandCardDetail(demandCardDetailRequest)
                .enqueue(object : AppcentCallBack<DemandCardDetailResponse>() {
                    override fun onSuccess(response: DemandCardDetailResponse) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response.demandCardDetail)
                    }

                    override fun onRefreshCall() {
                        fetchDemandDetail(demandCardId, dataListener)
                    }

                })
    }


    /**
     * Sends the chosen reason ids and the free-text comment together; the listener gets true only
     * when messageType is 1, so a response with 0 or 2 yields false.
     */
    internal fun demandCancel(demandCardId: String,
                              actionReasonChoiceIds: List<String>,
                              otherReasonComment: String,
                              dataListener: IDataListener<Boolean>) {
        showProgressBar()
        val demandCardCancelRequest: DemandCardCancelRequest = DemandCardCancelRequest(AppcentApplication.getClientPreferences().getAccessToken(), demandCardId, actionReasonChoiceIds, otherReasonComment)
        RestControllerFactory
                .getCustomerFactory()
                .demandCardCancel(demandCardCancelRequest)
                .enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response.messageType == 1)
                    }

                    override fun onRefreshCall() {
                        demandCancel(demandCardId, actionReasonChoiceIds, otherReasonComment, dataListener)
                    }
                })
    }


    /**
     * The reason dialog is made non-cancelable, so it closes only through its own flow; when the
     * user confirms, the model's reason ids and comment are passed to demandCancel. context!!
     * throws if the controller holds no context.
     */
    fun demandCancelDialog(demandCardId: String, dataListener: IDataListener<Boolean>) {
        val cancelDemandCardDialog = CustomerDemandCardCancelDialog(context!!)
        cancelDemandCardDialog.setOnDemandCancelListener(object : CustomerDemandCardCancelDialog.OnDemandCancelListener {
            override fun cancel(model: DemandCardCancelModel) {
                demandCancel(demandCardId, model.actionReasonChoiceIds, model.otherReasonComment, object : IDataListener<Boolean> {
                    override fun onDataLoaded(data: Boolean) {
                        // On success the reason dialog is dismissed first, then a non-cancelable
                        // status dialog with empty actions is shown, then the caller is told true.
                        // On failure the reason dialog stays open and a toast appears; the
                        // caller's listener is not called, so it never receives false.
                        if (data) {
                            cancelDemandCardDialog.dismiss()
                            val dialog = StatusCustomDialog(context!!, R.drawable.ic_popup_success, "Talebiniz iptal edilmiştir.", "Kapanan talepler sekmesinden bu talebi tekrarlayabilirsiniz.", "Tamam", null, object : StatusCustomDialog.OnActionListener {
                                override fun onDone() {}
                                override fun onCancel() {}
                            })
                            dialog.setCancelable(false)
                            dialog.show()
                            // The caller reloads what it shows (the lists, or the detail).
                            dataListener.onDataLoaded(true)
                        } else showWarningToast(context!!.resources.getString(R.string.error_cancel_demand))
                    }
                })
            }
        })
        cancelDemandCardDialog.setCancelable(false)
        cancelDemandCardDialog.show()
    }


    /**
     * Removes several cards in one request; the Boolean follows the same messageType == 1 rule as
     * the other calls.
     */
    internal fun demandRemove(demandCardIds: List<String>, dataListener: IDataListener<Boolean>) {
        showProgressBar()
        val demandCardRemoveRequest: DemandCardRemoveRequest = DemandCardRemoveRequest(AppcentApplication.getClientPreferences().getAccessToken(), demandCardIds)
        RestControllerFactory
                .getCustomerFactory()
                .demandCardRemove(demandCardRemoveRequest)
                .enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response.messageType == 1)
                    }

                    override fun onRefreshCall() {
                        demandRemove(demandCardIds, dataListener)
                    }
                })
    }


    /**
     * Shows a non-cancelable confirmation dialog; only onDone starts the removal, and onCancel
     * does nothing, so no request is sent when the user backs out.
     */
    fun demandRemoveDialog(demandCardId: List<String>, dataListener: IDataListener<Boolean>) {
        val dialog = StatusCustomDialog(context!!, R.drawable.ic_popup_remove, "Talebi sil", "Kapanan talebi silmek üzeresiniz. Silmek etmek istediğinize emin misiniz?", "Evet", "Vazgeç", object : StatusCustomDialog.OnActionListener {
            override fun onDone() {
                demandRemove(demandCardId, object : IDataListener<Boolean> {
                    override fun onDataLoaded(data: Boolean) {
                        // Only a successful removal reaches the caller, always as true; a failed
                        // one shows a fixed toast text instead, so the caller never receives
                        // false.
                        if (data) dataListener.onDataLoaded(true) else showWarningToast("Talep silinemedi.")
                    }
                })
            }

            override fun onCancel() {}
        })
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * isHaveBillBoard and note are nullable and are put into the request as given, null included.
     */
    fun demandUpdate(demandCardId: String,
                     isHaveBillBoard: Boolean?,
                     note: String?,
                     servicemans: List<String>,
                     photos: List<String>,
                     dataListener: IDataListener<Boolean>) {


        showProgressBar()
        // toMutableList gives the request its own mutable copies of the serviceman and photo
        // lists; the refresh call below passes the original lists, so a retry builds fresh copies.
        val demandCardUpdateRequest: DemandCardUpdateRequest = DemandCardUpdateRequest(AppcentApplication.getClientPreferences().getAccessToken(), demandCardId, isHaveBillBoard, note, servicemans.toMutableList(), photos.toMutableList())
        RestControllerFactory
                .getCustomerFactory()
                .demandCardUpdate(demandCardUpdateRequest)
                .enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response.messageType == 1)
                    }

                    override fun onRefreshCall() {
                        demandUpdate(demandCardId, isHaveBillBoard, note, servicemans, photos, dataListener)
                    }
                })
    }


    /**
     * Reads the token with property syntax; the listener receives the response's servicemans list
     * as it arrives, with no filtering here.
     */
    fun demandCardActiveServiceman(demandCardId: String, dataListener: IDataListener<List<DemandCardActiveServiceman>>) {
        showProgressBar()
        RestControllerFactory.getCustomerFactory().demandCardActiveServiceman(
                DemandCardActiveServicemanRequest(AppcentApplication.getClientPreferences().accessToken, demandCardId))
                .enqueue(object : AppcentCallBack<DemandCardActiveServicemanResponse>() {
                    override fun onSuccess(response: DemandCardActiveServicemanResponse) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response.servicemans)
                    }

                    override fun onRefreshCall() {
                        demandCardActiveServiceman(demandCardId, dataListener)
                    }
                })
    }

    /**
     * Unlike the Boolean methods, hands the whole BaseResponse to the caller, which must check
     * messageType and any message itself.
     */
    fun demandCardComplete(demandCardId: String, servicemanId: String, dataListener: IDataListener<BaseResponse>) {
        showProgressBar()
        RestControllerFactory.getCustomerFactory().demandCardComplete(
                DemandCardCompleteRequest(AppcentApplication.getClientPreferences().getAccessToken(),
                        demandCardId, servicemanId))
                .enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response)
                    }

                    override fun onRefreshCall() {
                        demandCardComplete(demandCardId, servicemanId, dataListener)
                    }
                })
    }

    /**
     * comment and ratingScore are sent as given, with no range check here, so any Int reaches the
     * request; the listener gets true only when messageType is 1.
     */
    fun demandCardRate(demandCardId: String, comment: String, ratingScore: Int, dataListener: IDataListener<Boolean>) {
        RestControllerFactory.getCustomerFactory().demandCardRateAndComment(
                DemandCardRateAndCommentRequest(
                        AppcentApplication.getClientPreferences().getAccessToken(),
                        demandCardId, comment, ratingScore))
                .enqueue(object : AppcentCallBack<BaseResponse>() {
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
     * commentId identifies the existing comment being replaced; otherwise this matches
     * demandCardRate, and a refresh re-sends all five values unchanged.
     */
    fun updateDemandCardRateAndComment(commentId: String, demandCardId: String, comment: String, ratingScore: Int, dataListener: IDataListener<Boolean>) {
        RestControllerFactory.getCustomerFactory().updateDemandCardRateAndComment(
                UpdateDemandCardRateAndCommentRequest(
                        AppcentApplication.getClientPreferences().getAccessToken(),
                        commentId, demandCardId, comment, ratingScore))
                .enqueue(object : AppcentCallBack<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        hideProgressBar()
                        dataListener.onDataLoaded(response.messageType == 1)
                    }

                    override fun onRefreshCall() {
                        updateDemandCardRateAndComment(commentId, demandCardId, comment, ratingScore, dataListener)
                    }
                })


    }
}
