/*
 * Receives text shared from another app and lets the user post it into one of their existing
 * conversations. onCreateFinished reads the role flag, loads either customer messages or
 * serviceman demand cards into the one RecyclerView, and stores the shared plain text in message.
 * Tapping a row sends that stored text through the role's REST factory. When the response has
 * messageType 1, it points DeepLinkManager at that conversation and opens the main page. Network
 * callbacks re-send their request from onRefreshCall, and cancel points the deep link at the
 * role's message list instead.
 */
package com.obsalin.activity.ShareActivity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.fragment.customer.message.CustomerMessageController
import com.obsalin.fragment.customer.message.CustomerMessagesAdapter
import com.obsalin.fragment.serviceman.demand.ServicemanRequestFragmentNew.ServicemanDemandAdapterNew
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.BaseResponse
import com.obsalin.model.customer.demand.message.CustomerMessage
import com.obsalin.model.customer.demand.message.CustomerMessageResponse
import com.obsalin.model.customer.demand.message.CustomerSendMessageRequest
import com.obsalin.model.servicemanModel.message.ServicemanMessageDetailRequest
import com.obsalin.model.servicemanModel.message.ServicemanMessageDetailResponse
import com.obsalin.model.servicemanModel.message.ServicemanSendMessageRequest
import com.obsalin.model.servicemanModel.requestnew.ServicemanDemandRequest
import com.obsalin.model.servicemanModel.requestnew.ServicemanDemandResponse
import com.obsalin.model.servicemanModel.requestnew.ServicemandDemand
import com.obsalin.utils.Constant
import com.obsalin.utils.DeepLinkManager
import com.obsalin.utils.IDataListener

class ShareActivity : BaseActivity() {

    /**
     * Only one of the two adapters is built per launch, chosen by isCustomer. The other stays
     * null, so its ?. calls do nothing.
     */
    private var customerMessagesAdapter: CustomerMessagesAdapter? = null
    private var servicemanDemandAdapterNew: ServicemanDemandAdapterNew? = null
    /**
     * These same list objects are passed to the adapters and refilled in place with clear and
     * addAll, so notifyDataSetChanged shows new rows without a new adapter.
     */
    private var customerMessagesList = mutableListOf<CustomerMessage>()
    private var servicemanActiveDemandCardList = mutableListOf<ServicemandDemand>()

    private var isCustomer = true
    /**
     * Holds the shared text. It stays empty when the intent is not an ACTION_SEND of text/plain or
     * has no EXTRA_TEXT, and a row tap then sends the empty string.
     */
    private var message = ""
    override fun onCreateFinished(savedInstance: Bundle?) {

        isCustomer = AppcentApplication.clientPreferences.isCustomer
        // When the two tokens are equal, the user is sent to profile selection and no list is
        // loaded. finish() does not end this method, so the intent handling and cancel listener
        // below still run.
        if(Constant.accessToken == AppcentApplication.clientPreferences.accessToken){
            NavigationHelper.startProfileSelectionActivity(this)
            finish()
        }else{
            // The fetch starts before its adapter exists. Because the list is filled in place and
            // the adapter is reached with ?., rows appear whether the response arrives before or
            // after the adapter is set.
            if(isCustomer){
                fetchCustomerMessages()
                initCustomerMessageList()
            }else{
                fetchServicemanMessages()
                initServicemanMessageList()
            }
        }

        // Any other action or MIME type leaves message unchanged.
        intent?.takeIf { it.action == Intent.ACTION_SEND }
            ?.takeIf { "text/plain" == intent.type }
            ?.let { intent ->
                handleSendText(intent)
            }

        // Cancel sends nothing. It only sets the role's messages deep link and starts the main
        // page, without finishing this activity.
        findViewById<TextView>(R.id.cancelTextView).setOnClickListener{
            if(isCustomer){
                DeepLinkManager.shared.url = "obsalin://app/customer/messages"
                NavigationHelper.startCustomerMainPageActivity(this)
            }else{
                DeepLinkManager.shared.url = "obsalin://app/serviceman/messages"
                NavigationHelper.startServicemanMainPageActivity(this)
            }
        }
    }

    /**
     * Serviceman rows are demand cards, not messages. A tap first fetches the card's message
     * detail, only messages, page 1 of size 10000, to obtain a message id, then sends the text
     * with it.
     */
    private fun initServicemanMessageList() {
        servicemanDemandAdapterNew =
            ServicemanDemandAdapterNew(this, servicemanActiveDemandCardList, mutableListOf(), false)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = servicemanDemandAdapterNew
        servicemanDemandAdapterNew?.onItemClick {
            RestControllerFactory.servicemanFactory.fetchServicemanDetailMessage(
                ServicemanMessageDetailRequest(
                    accessToken = AppcentApplication.clientPreferences.accessToken,
                    isOnlyMessages = true,
                    messageId = null,
                    demandCardId = it.demandCardId,
                    pageIndex = 1,
                    pageSize = 10000
                )
            ).enqueue(object : AppcentCallBack<ServicemanMessageDetailResponse>() {
                override fun onSuccess(result: ServicemanMessageDetailResponse) {

                    // Status id depends on whether the shared text links to the store
                    val demandCardServicemanStatusId = if (message.contains("store.example")) {
                        "YMNGkFIPzVY="
                    } else {
                        "lnH1Ud6xztg="
                    }
                    // Here result is the detail response, and its messageId is passed as the
                    // message id. For example, shared text containing "store.example" selects the
                    // first status id; any other text, including an empty one, selects the second.
                    RestControllerFactory.servicemanFactory.sendMessage(
                        ServicemanSendMessageRequest(
                            AppcentApplication.clientPreferences.accessToken,
                            false,
                            false,
                            it.demandCardId,
                            result.messageId,
                            demandCardServicemanStatusId,
                            message
                        )
                    ).enqueue(object : AppcentCallBack<BaseResponse>() {
                        override fun onSuccess(result: BaseResponse) {

                            // Only messageType 1 navigates. Any other value leaves the user on
                            // this screen with no feedback.
                            if (result.messageType == 1) {
                                // The card id is appended to the serviceman messages deep link
                                // before the main page is started.
                                DeepLinkManager.shared.url =
                                    "obsalin://app/serviceman/messages/" + it.demandCardId
                                NavigationHelper.startServicemanMainPageActivity(this@ShareActivity)
                            }
                        }

                        // Rebuilds the same send request. Because onRefreshCall has no parameter,
                        // result here still refers to the outer detail response.
                        override fun onRefreshCall() {
                            RestControllerFactory.servicemanFactory.sendMessage(
                                ServicemanSendMessageRequest(
                                    AppcentApplication.clientPreferences.accessToken,
                                    false,
                                    false,
                                    it.demandCardId,
                                    result.messageId,
                                    demandCardServicemanStatusId,
                                    message
                                )
                            ).enqueue(object : AppcentCallBack<BaseResponse>() {
                                override fun onSuccess(result: BaseResponse) {

                                    if (result.messageType == 1) {
                                        DeepLinkManager.shared.url =
                                            "obsalin://app/serviceman/messages/" + it.demandCardId
                                        NavigationHelper.startServicemanMainPageActivity(this@ShareActivity)
                                    }
                                }

                                // This retry's own refresh is empty, so the send is re-tried at
                                // most once.
                                override fun onRefreshCall() {

                                }

                            })
                        }

                    })

                }

                // Enqueues a fresh, identical detail request with this same callback, so a
                // successful retry runs the onSuccess above and the send that follows it.
                override fun onRefreshCall() {
                    RestControllerFactory.servicemanFactory.fetchServicemanDetailMessage(
                        ServicemanMessageDetailRequest(
                            accessToken = AppcentApplication.clientPreferences.accessToken,
                            isOnlyMessages = true,
                            messageId = null,
                            demandCardId = it.demandCardId,
                            pageIndex = 1,
                            pageSize = 10000
                        )
                    ).enqueue(this)
                }

            })
        }
    }

    /**
     * Requests demand cards filtered to two status ids, page index 1 with size 1000, and replaces
     * the whole list on success.
     */
    private fun fetchServicemanMessages() {
        RestControllerFactory.servicemanFactory.fetchServicemanDemands(
            ServicemanDemandRequest(
                AppcentApplication.clientPreferences.accessToken,
                mutableListOf(
                    "lnH1Ud6xztg=",
                    "U2tto5SMPfg="
                ),
                1000,
                1
            )
        ).enqueue(object : AppcentCallBack<ServicemanDemandResponse>() {
            override fun onSuccess(result: ServicemanDemandResponse) {
                servicemanActiveDemandCardList.clear()
                servicemanActiveDemandCardList.addAll(result.demands)

                servicemanDemandAdapterNew?.notifyDataSetChanged()
            }

            // Re-runs the whole fetch, which builds a new callback each time.
            override fun onRefreshCall() {
                fetchServicemanMessages()
            }
        })
    }

    /**
     * Customer rows are messages, so a tap already gives messageId and demandCardId and no detail
     * fetch is needed, unlike the serviceman path.
     */
    fun initCustomerMessageList() {
        customerMessagesAdapter = CustomerMessagesAdapter(this, customerMessagesList, mutableListOf())
        // Edit mode is turned off before the adapter is attached.
        customerMessagesAdapter?.setEditMode(false)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = customerMessagesAdapter
        // Uses the same "store.example" rule as the serviceman path to pick the status id.
        customerMessagesAdapter?.onItemClick { messageId, demandCardId ->
            val demandCardServicemanStatusId = if (message.contains("store.example")) {
                "YMNGkFIPzVY="
            } else {
                "lnH1Ud6xztg="
            }
            RestControllerFactory.customerFactory.sendMessage(
                CustomerSendMessageRequest(
                    AppcentApplication.clientPreferences.accessToken,
                    messageId,
                    demandCardServicemanStatusId,
                    message
                )
            ).enqueue(object : AppcentCallBack<BaseResponse>() {
                override fun onSuccess(result: BaseResponse) {
                    if (result.messageType == 1) {
                        // The message id, not the card id, is appended to the customer messages
                        // deep link.
                        DeepLinkManager.shared.url =
                            "obsalin://app/customer/messages/" + messageId
                        NavigationHelper.startCustomerMainPageActivity(this@ShareActivity)
                    }
                }

                // Re-enqueues an identical request with this same callback, so the send is
                // repeated each time onRefreshCall is invoked.
                override fun onRefreshCall() {
                    RestControllerFactory.customerFactory.sendMessage(
                        CustomerSendMessageRequest(
                            AppcentApplication.clientPreferences.accessToken,
                            messageId,
                            demandCardServicemanStatusId,
                            message
                        )
                    ).enqueue(this)
                }

            })
        }
    }

    /**
     * Loads only page 1 and keeps messages whose status id is one of the same two ids used in the
     * serviceman demand request.
     */
    private fun fetchCustomerMessages() {
        CustomerMessageController(this).fetchMessages(
            pageIndex = 1,
            dataListener = object : IDataListener<CustomerMessageResponse> {
                override fun onDataLoaded(data: CustomerMessageResponse) {
                    // Clearing first means a repeated load replaces rows instead of adding
                    // duplicates.
                    customerMessagesList.clear()
                    customerMessagesList.addAll(data.messages.filter {
                        it.demandCardServicemanStatusId == "lnH1Ud6xztg=" ||
                                it.demandCardServicemanStatusId == "U2tto5SMPfg="
                    })
                    customerMessagesAdapter?.notifyDataSetChanged()
                }
            })
    }

    override fun getContentViewId(): Int {
         return R.layout.activity_share
    }

    override fun initListeners() {
    }

    /**
     * When EXTRA_TEXT is missing, message keeps its previous value.
     */
    private fun handleSendText(intent: Intent) {
        intent.getStringExtra(Intent.EXTRA_TEXT)?.let {
            message = it
        }
    }
}
