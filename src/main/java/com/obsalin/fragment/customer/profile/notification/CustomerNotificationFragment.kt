/*
 * Lists the customer's notifications and hides the activity's bottom navigation bar while it is
 * shown. Once the view exists it sets up the header and back button, then fetches notifications
 * with the stored access token behind the application-wide progress dialog. A null or empty result
 * shows the empty container; otherwise a new adapter is built for the returned list, and tapping a
 * row adds a detail fragment for that notification to the back stack.
 */
package com.obsalin.fragment.customer.profile.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.fragment.customer.profile.notification.detail.CustomerNotificationDetail
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.customer.CustomerNotificationResponse

class CustomerNotificationFragment : Fragment() {

    /**
     * Replaced by a new adapter on every non-empty fetch rather than updated in place.
     */
    var customerNotificationAdapter: CustomerNotificationAdapter? = null
    var emptyContainer: LinearLayout? = null
    private var notificationRecyclerView: RecyclerView? = null

    companion object {
        @JvmStatic
        fun newInstance() = CustomerNotificationFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_customer_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? CustomerMainPageActivity)?.setBottomNavigationBar(false) ?: throw NullPointerException()
        // initView runs only after the cast above succeeds; in any host other than
        // CustomerMainPageActivity a NullPointerException is thrown first.
        initView(view)
        LogFirebaseEvent("cs_notifications")
    }

    private fun initView(mView: View) {
        notificationRecyclerView = mView.findViewById(R.id.notificationRecyclerView)
        emptyContainer = mView.findViewById(R.id.emptyContainer)
        // Kept hidden until a response reports an empty list, so it does not show while the fetch
        // is still running.
        emptyContainer?.visibility = View.GONE
        (mView.findViewById<TextView>(R.id.tvCenteralText)).text = "Bildirimlerim"
        mView.findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
        mView.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            // Back pops the fragment back stack instead of finishing the activity.
            fragmentManager?.popBackStack()
        }
        fetchNotification()

    }

    /**
     * Each call shows the progress dialog, and a non-empty result installs a new adapter,
     * replacing the one from any earlier call.
     */
    fun fetchNotification() {

        val queryMap = HashMap<String, String>()
        queryMap["AccessToken"] =AppcentApplication.clientPreferences.accessToken
        AppcentApplication.progressDialog.showProgress(context)

        RestControllerFactory.getCustomerFactory().fetchNotification(queryMap).enqueue(object : AppcentCallBack<CustomerNotificationResponse>(){
            override fun onSuccess(response: CustomerNotificationResponse) {
                AppcentApplication.progressDialog.hideProgress()
                // isNullOrEmpty treats a null customer list and an empty one alike, both leading
                // to the empty container.
                response.customer.let {
                    if (it.isNullOrEmpty()){
                        emptyContainer?.visibility = View.VISIBLE
                    }
                    else {
                        emptyContainer?.visibility = View.GONE
                        customerNotificationAdapter = CustomerNotificationAdapter(it)
                        notificationRecyclerView?.adapter = customerNotificationAdapter
                        customerNotificationAdapter?.onClickListener {
                            // Throws a NullPointerException if fragmentManager is null at the time
                            // of the tap.
                            NavigationHelper.addFragmentWithBackStack(
                                fragmentManager ?: throw NullPointerException(),
                                CustomerNotificationDetail.newInstance(it)
                            )
                        }
                    }
                }
            }

            // The retry repeats the whole fetch, so the progress dialog is shown again and the
            // adapter is rebuilt.
            override fun onRefreshCall() {
                fetchNotification()
            }

        })
    }
}
