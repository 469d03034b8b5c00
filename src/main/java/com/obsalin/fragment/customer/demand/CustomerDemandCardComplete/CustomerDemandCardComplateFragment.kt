/*
 * Lets a customer complete a demand by picking one of the servicemen loaded for it and confirming.
 * onCreate reads the demand id from the arguments. onCreateFinished then builds the controller,
 * toolbar and adapter before it starts the serviceman fetch. A pick from the adapter stores the
 * serviceman id and enables completion. A successful completion opens a rating dialog, and a high
 * enough rating can lead to a store rating prompt. Every finishing path, whether rated, cancelled
 * or prompted, ends by popping the back stack.
 */
package com.obsalin.fragment.customer.demand.CustomerDemandCardComplete

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.dialog.InfoDialog.InfoDialog
import com.obsalin.dialog.RateAndCommentDialog.DemandCardRateAndCommentDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.demand.CustomerDemandCardController
import com.obsalin.model.BaseResponse
import com.obsalin.model.customer.demand.detail.DemandCardActiveServiceman
import com.obsalin.utils.IDataListener

class CustomerDemandCardComplateFragment : BaseFragment() {
    
    companion object {
        /**
         * Puts the id into the argument bundle so onCreate can read it back, including when the
         * system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(id: String) =
                CustomerDemandCardComplateFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_DEMAND_ID, id)
                    }
                }
    }

    private var customerDemandCardController: CustomerDemandCardController? = null
    /**
     * "-1" means no demand id was given, and demandComplete does nothing while it still holds that
     * value.
     */
    private var demandId = "-1"
    /**
     * Stays "-1" until the adapter reports a pick; no code sets it back, so after a first pick
     * completion is always possible.
     */
    private var selectesdServicemanId = "-1"

    private var customerDemandCardActiveServicemanAdapter: CustomerDemandCardActiveServicemanAdapter? = null

    override fun getViewId(): Int {
        return R.layout.fragment_customer_demand_card_complete
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Requires the ARG_DEMAND_ID key that newInstance supplies; the !! throws if the
            // bundle lacks it.
            demandId = it.getString(ARG_DEMAND_ID)!!
        }
    }

    /**
     * The order matters because the controller and adapter must exist before fetchActiveServiceman
     * runs. Otherwise the null-safe calls would silently skip the request or drop the loaded list.
     */
    override fun onCreateFinished() {
        (activity as? CustomerMainPageActivity)!!.setBottomNavigationBar(false)
        customerDemandCardController = CustomerDemandCardController(context!!)
        configuareToolbar()
        injectActiveServicemanAdapter()
        fetchActiveServiceman()
    }

    private fun injectActiveServicemanAdapter() {
        customerDemandCardActiveServicemanAdapter = CustomerDemandCardActiveServicemanAdapter(context!!)
        // The adapter is attached while still empty, and the fetch callback fills it later through
        // setData.
        requireView().findViewById<RecyclerView>(R.id.rvServiceman)?.adapter = customerDemandCardActiveServicemanAdapter
        customerDemandCardActiveServicemanAdapter?.apply {
            setOnSelectedServiceman(object : CustomerDemandCardActiveServicemanAdapter.OnSelectServiceman{
                override fun selectedServiceman(id: String) {
                    // Storing the id is what lets demandComplete proceed; the icon and background
                    // changes only show the pick.
                    selectesdServicemanId = id
                    requireView().findViewById<ImageView>(R.id.ivSuccessIcon).setImageResource(R.drawable.ic_popup_success)
                    requireView().findViewById<RelativeLayout>(R.id.rlNext).setBackgroundColor(Color.parseColor("#ff7f00"))
                }
            })
        }
    }

    private fun fetchActiveServiceman() {
        customerDemandCardController?.demandCardActiveServiceman(demandId, object : IDataListener<List<DemandCardActiveServiceman>> {
            override fun onDataLoaded(data: List<DemandCardActiveServiceman>) {
                customerDemandCardActiveServicemanAdapter?.setData(data)
            }
        })
    }

    private fun configuareToolbar() {
        requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Talep Tamamlama"
        requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
        // The fragment is itself the click listener, and onClick routes ivBack and rlNext by view
        // id.
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(this)
    }

    override fun initListeners() {
        requireView().findViewById<RelativeLayout>(R.id.rlNext)?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.ivBack -> fragmentManager?.popBackStack()
            R.id.rlNext -> demandComplete()
        }
    }

    private fun demandComplete() {
        // Tapping rlNext before a serviceman is picked, or without a demand id, sends nothing and
        // shows nothing.
        if (demandId != "-1" && selectesdServicemanId != "-1") {
            customerDemandCardController?.demandCardComplete(demandId, selectesdServicemanId, object : IDataListener<BaseResponse> {
                override fun onDataLoaded(data: BaseResponse) {
                    // A messageType of 1 is treated as success. Any other value shows the server's
                    // message in an info dialog, and the fragment stays open.
                    if (data.messageType == 1) {
                        DemandCardRateAndCommentDialog(parent!!, true).apply {
                            setOnDemandCardRateAndCommentListener(object : DemandCardRateAndCommentDialog.OnDemandCardRateAndCommentListener {
                                override fun saveData(ratingScore: Int, comment: String) {
                                    // The rating request reuses demandId and is sent only when the
                                    // user saves in the dialog.
                                    customerDemandCardController?.demandCardRate(demandId, comment, ratingScore, object : IDataListener<Boolean> {
                                        override fun onDataLoaded(data: Boolean) {
                                            // On false the dialog stays open with a warning toast,
                                            // so the user can try saving again.
                                            if (data) {
                                                dismiss()
                                                // For example, a score of 4 while isFirstRateUs is
                                                // true opens the store prompt, which pops the stack
                                                // itself. A score of 3, or a cleared flag, pops
                                                // right away.
                                                if (ratingScore > 3 && AppcentApplication.getClientPreferences().isFirstRateUs)
                                                    showRateUsDialog()
                                                else
                                                    fragmentManager?.popBackStack()
                                            } else
                                                customerDemandCardController?.showWarningToast(resources.getString(R.string.error_demand_card_rate))
                                        }
                                    })
                                }
                            })
                            // Cancelling skips the rating and leaves the screen, although the
                            // demand has already been completed on the server.
                            setOnCancelListener(object : DialogInterface.OnCancelListener {
                                override fun onCancel(p0: DialogInterface?) {
                                    fragmentManager?.popBackStack()
                                }
                            })
                            show()
                        }
                    } else {
                        InfoDialog.Builder(context!!)
                                .setImage(R.drawable.ic_popup_info)
                                .setTitle(data.message)
                                .setTitleGravity(Gravity.CENTER)
                                .setPositiveButtonText("TAMAM", null)
                                .show()
                    }
                }
            })
        }
    }

    /**
     * Both buttons pop the back stack. Only the positive one clears isFirstRateUs, so choosing the
     * negative button lets the prompt appear again after a later high rating.
     */
    fun showRateUsDialog() {
        context?.let {
            val builder = InfoDialog.Builder(it)
            builder.setTitle(context!!.resources.getString(R.string.rate_us_popup_title))
            builder.setMessage(context!!.resources.getString(R.string.rate_us_popup_desc))
            builder.setImage(R.mipmap.ic_launcher)
            builder.setTitleGravity(Gravity.CENTER)
            builder.setPositiveButtonText(context!!.resources.getString(R.string.rate_us), View.OnClickListener {
                // The flag is cleared before any launch attempt, so the prompt does not return
                // even if the store cannot be opened.
                AppcentApplication.getClientPreferences().isFirstRateUs = false
                val goToMarket = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context?.packageName))
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    // No store app installed, open the store page in a browser instead
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context?.packageName)))
                }
                fragmentManager?.popBackStack()
            })
            builder.setNegativeButtonText(context!!.resources.getString(R.string.later), View.OnClickListener {
                builder.dismiss()
                fragmentManager?.popBackStack()
            })

            builder.show()
        }
    }
}
