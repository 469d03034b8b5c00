/*
 * Lists the customer's comments. onCreateFinished prepares the header, the screen width and the
 * controller; initListeners starts the load; and the callback builds the adapter. Only page 1 with
 * up to 30 items is requested.
 */
package com.obsalin.fragment.customer.profile.CustomerCommentFragment

import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.adapter.customer.CustomerCommentAdapter
import com.obsalin.fragment.BaseFragment
import com.obsalin.model.CustomerCommentResponse
import com.obsalin.utils.IDataListener

class CustomerCommentFragment : BaseFragment() {
    /**
     * Both are lateinit. initListeners reaches commentController, so onCreateFinished must assign
     * it first or access throws.
     */
    private lateinit var commentAdapter: CustomerCommentAdapter
    private lateinit var commentController: CustomerCommentController

    private var screenWidth: Int = 0
    private val displayMetrics = DisplayMetrics()

    override fun getViewId(): Int {
        return R.layout.fragment_customer_comment
    }

    override fun onCreateFinished() {

        (activity as? CustomerMainPageActivity)!!.setBottomNavigationBar(false)
        // Reads the default display's metrics and keeps their pixel width in screenWidth.
        parent!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels

        requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvCenteralText).setText("Yorumlarım")

        // The hosting activity serves as the controller's context; parent!! throws if there is
        // none.
        commentController = CustomerCommentController(parent!!)
    }

    override fun initListeners() {
        injectComment()
    }

    /**
     * Asks for the first page of 30 comments; the adapter is built only when data arrives.
     */
    private fun injectComment() {
        commentController.getComments(1, 30, object : IDataListener<CustomerCommentResponse> {
            override fun onDataLoaded(data: CustomerCommentResponse) {
                injectCommentAdapter(data)
            }
        })
    }

    private fun injectCommentAdapter(data: CustomerCommentResponse) {

        // Builds a new layout manager and adapter on each load and attaches both to
        // rvCustomerComments.
        val linearLayoutManager = LinearLayoutManager(parent, LinearLayoutManager.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.rvCustomerComments)?.layoutManager = linearLayoutManager
        // data.comments is cast to MutableList<Any> for the adapter. The not-null assertions throw
        // if the activity or fragmentManager is missing.
        commentAdapter = parent?.let { CustomerCommentAdapter(it, fragmentManager!!, data.comments as MutableList<Any>, true) }!!
        requireView().findViewById<RecyclerView>(R.id.rvCustomerComments)?.adapter = commentAdapter
    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }

}
