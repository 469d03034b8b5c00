/*
 * Shows the customer's conversations in a list, reloads them every 10 seconds, and lets the user
 * select conversations and delete them with an undo snackbar. onCreateFinished creates the
 * controller first, then sets up the toolbar, the adapter and the polling loop, because every
 * later fetch uses the lateinit controller. The fragment hands its two lists to the adapter and
 * gets edit mode and selection count back through callbacks, which it shows as toolbar text and
 * colours. Deleting removes rows locally at once and calls removeMessage only when the snackbar
 * closes without "Geri Al"; undo instead reloads from the server.
 */
package com.obsalin.fragment.customer.message

import android.graphics.Color
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.message.customerChat.CustomerChatFragment
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.customer.demand.message.CustomerMessage
import com.obsalin.model.customer.demand.message.CustomerMessageResponse
import com.obsalin.utils.IDataListener

class CustomerMessageFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = CustomerMessageFragment()
    }

    /**
     * The adapter keeps this same list object, so fetchMessages refills it with clear/addAll;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private var customerMessagesList = mutableListOf<CustomerMessage>()
    /**
     * Passed to the adapter; onClick and backProcessSnack read it to decide what to delete.
     */
    private var customerMessagesSelectedList = mutableListOf<CustomerMessage>()
    private lateinit var messageController: CustomerMessageController
    private var customerMessagesAdapter: CustomerMessagesAdapter? = null

    private var isEditMode = false
    private var pageIndex = 1
    override fun getViewId(): Int {
        return R.layout.fragment_message
    }

    override fun onCreateFinished() {
        // Must run before getMessagesPeriodically, since its immediate fetch uses this lateinit
        // field.
        messageController = CustomerMessageController(requireContext())
        (activity as? CustomerMainPageActivity)?.setBottomNavigationBar(true)
        configuareToolbar()
        injectMessageAdapter()
        getMessagesPeriodically()
    }

    private fun injectMessageAdapter() {
        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvCustomerMessages)?.layoutManager = layoutManager
        // Built with the fragment's own lists, so changes made here to customerMessagesList show
        // up after notifyDataSetChanged.
        customerMessagesAdapter = CustomerMessagesAdapter(requireContext(), customerMessagesList, customerMessagesSelectedList)
        requireView().findViewById<RecyclerView>(R.id.rvCustomerMessages)?.adapter = customerMessagesAdapter
        // The text "Sil" set here also acts as the edit-mode flag that onClick checks, so the
        // label and isEditMode must change together.
        customerMessagesAdapter?.onEditListener { isEdit ->
            isEditMode = isEdit
            (activity as CustomerMainPageActivity).setBottomNavigationBar(!isEditMode)
            if (isEdit) {
                requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvRightText)?.setTextColor(Color.parseColor("#ff3b30"))
                requireView().findViewById<TextView>(R.id.tvRightText)?.text = "Sil"
            } else {
                requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvRightText)?.setTextColor(Color.parseColor("#027bff"))
                requireView().findViewById<TextView>(R.id.tvRightText)?.text = "Düzenle"
            }
        }
        // For example, a count of 3 shows "3 sohbet seçili"; a count of 0 restores the plain
        // title.
        customerMessagesAdapter?.onSelectListener { count ->
            if (count > 0) {
                requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "$count sohbet seçili"
            } else {
                requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Mesajlarım"
            }
        }
        // Opens the chat for the tapped row with the two values the adapter passes and null as the
        // third argument.
        customerMessagesAdapter?.onItemClick { it, it2 ->
            NavigationHelper.addFragmentWithBackStack(fragmentManager!!, CustomerChatFragment.newInstance(it, it2, null))
        }
    }

    /**
     * One fetch runs at once, then one every 10000 ms. The runnable fetches before it checks
     * isVisible, so one last fetch still runs after the fragment is hidden, and after that nothing
     * is rescheduled.
     */
    private fun getMessagesPeriodically() {
        fetchMessages()
        val handler = Handler()
        val delay = 10000L
        handler.postDelayed(object : Runnable {
            override fun run() {
                fetchMessages()
                if (isVisible)
                    handler.postDelayed(this, delay)
            }
        }, delay)
    }

    fun fetchMessages() {
        // Always asks for page 1; each answer replaces the whole list.
        messageController.fetchMessages(1, object : IDataListener<CustomerMessageResponse> {
            override fun onDataLoaded(data: CustomerMessageResponse) {
                // The last 10 s refresh may answer after the tab was left: no view to fill then.
                if (!isSafeFragment(this@CustomerMessageFragment)) return
                // Replacing the full contents is why the whole data set is reported as changed
                // rather than single rows.
                customerMessagesList.clear()
                customerMessagesList.addAll(data.messages)
                customerMessagesAdapter?.notifyDataSetChanged()
                checkListEmpty()
                (activity as? CustomerMainPageActivity)?.getProfile()
            }

        })
    }

    /**
     * With an empty list the edit button is hidden as well, so edit mode cannot be entered while
     * there is nothing to select.
     */
    private fun checkListEmpty() {
        if (customerMessagesList.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvRightText)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvCustomerMessages)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.emptyContainer)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvRightText)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.emptyContainer)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvCustomerMessages)?.visibility = View.VISIBLE
        }
    }

    private fun configuareToolbar() {
        requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Mesajlarım"
        requireView().findViewById<TextView>(R.id.tvRightText)?.setTextColor(Color.parseColor("#027bff"))
        requireView().findViewById<TextView>(R.id.tvRightText)?.text = "Düzenle"
        // The fragment itself is the click listener; onClick tells the views apart by id.
        requireView().findViewById<TextView>(R.id.tvRightText)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(this)

    }

    override fun initListeners() {
        requireView().findViewById<FrameLayout>(R.id.flServicemanSearch)?.setOnClickListener(this) // search option
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.flServicemanSearch -> {
                (activity as CustomerMainPageActivity).openNavFragment(3)
            }
            R.id.tvRightText -> { // deletion process
                // Outside edit mode the first tap only turns editing on; in edit mode a tap with
                // nothing selected does nothing.
                if (requireView().findViewById<TextView>(R.id.tvRightText).text == "Sil") {
                    if (customerMessagesSelectedList.isNotEmpty())
                        backProcessSnack()
                } else {
                    customerMessagesAdapter?.setEditMode(true)
                }
            }
            R.id.ivBack -> { // selection burada iptal ediliyor
                customerMessagesAdapter?.setEditMode(false)
            }

        }
    }

    /**
     * For example, with 2 conversations selected, both vanish from the list at once and the
     * snackbar reads "2 Mesaj silindi"; the server delete waits for the snackbar to close.
     */
    fun backProcessSnack() {
        // A copy of the selection taken now, so the ids sent later stay fixed whatever happens to
        // the selected list in the meantime.
        val latestList = mutableListOf<CustomerMessage>()
        latestList.addAll(customerMessagesSelectedList)
        customerMessagesAdapter?.setEditMode(false)
        customerMessagesList.removeAll(latestList)
        customerMessagesAdapter?.notifyDataSetChanged()
        checkListEmpty()
        val view = requireView()
        val snackBar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT)
        val layout = snackBar.view as FrameLayout
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.BOTTOM
        val typedValue = TypedValue()
        // 100 px is used if the theme does not resolve actionBarSize; the snackbar then sits that
        // height plus 10 px above the bottom edge.
        var actionBarHeight = 100
        if (activity!!.theme.resolveAttribute(
                android.R.attr.actionBarSize,
                typedValue,
                true
            )
        ) {
            actionBarHeight =
                TypedValue.complexToDimensionPixelSize(typedValue.data, resources.displayMetrics)
        }
        layoutParams.setMargins(0, 0, 0, actionBarHeight + 10)
        layout.layoutParams = layoutParams
        // Makes the default snackbar background invisible so only the inflated custom view shows.
        layout.setBackgroundResource(android.R.color.transparent) // Set transparent background
        val snackView = layoutInflater.inflate(R.layout.custom_snackbar_back_process, null)
        snackView?.findViewById<TextView>(R.id.tvCenteralText)?.text =
            latestList.size.toString() + " Mesaj silindi"
        // Shared by the undo button and the dismiss callback: undo clears it before dismissing, so
        // onDismissed skips the server delete.
        var isRemove = true
        snackView?.findViewById<TextView>(R.id.btnAction)?.text = "Geri Al"
        snackView?.findViewById<TextView>(R.id.btnAction)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isRemove = false
                // Undo does not put the removed items back by hand; it reloads the list from the
                // server, which still holds them.
                fetchMessages()
                snackBar.dismiss()
            }

        })
        // Index 0 puts the custom view before the snackbar's own content.
        layout.addView(snackView, 0)
        snackBar.show()
        snackBar.addCallback(object : Snackbar.Callback() {
            // Runs on every kind of dismissal, including timeout, swipe or the action, so any
            // close except undo sends the deletion.
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                if (isRemove) {
                    messageController.removeMessage(latestList.map { it.id }.toMutableList(), object : IDataListener<Boolean> {
                        override fun onDataLoaded(data: Boolean) {
                            // The list is reloaded only when the controller reports success; on
                            // false the local removal stays until the next periodic fetch.
                            if (data)
                                fetchMessages()
                        }

                    })
                }
                super.onDismissed(transientBottomBar, event)
            }
        })

    }
}
