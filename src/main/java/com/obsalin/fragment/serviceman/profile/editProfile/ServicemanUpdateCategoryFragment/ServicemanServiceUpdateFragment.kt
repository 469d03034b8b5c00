/*
 * Shows a serviceman's service categories in an expandable list and saves the selected
 * sub-categories. On creation it hides the bottom navigation bar, builds a controller bound to the
 * parent, sets the title and back icon, and attaches ExpandableCategoryAdapter to rvService.
 * initListeners wires the save button and a scroll listener that fades the bottom gradient. Saving
 * sends the adapter's selected ids through the controller. On success a non-cancelable dialog
 * appears, and confirming it re-fetches the profile, stores it in client preferences and pops the
 * back stack.
 */
package com.obsalin.fragment.serviceman.profile.editProfile.ServicemanUpdateCategoryFragment

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.adapter.serviceman.ExpandableCategoryAdapter
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.fragment.BaseFragment
import com.obsalin.model.ServicemanProfileRequest
import com.obsalin.model.ServicemanProfileResponse
import com.obsalin.utils.IDataListener
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog

class ServicemanServiceUpdateFragment : BaseFragment() {

    private var servicemanServiceUpdateController: ServicemanServiceUpdateController? = null
    private var expandableAdapter: ExpandableCategoryAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    override fun getViewId(): Int = R.layout.fragment_serviceman_service_update_new

    override fun onCreateFinished() {
        (activity as? ServicemanMainPageActivity)!!.setBottomNavigationBar(false)
        // The controller must exist before a save, because updateService calls it through a safe
        // call and would silently do nothing if it were null.
        servicemanServiceUpdateController = ServicemanServiceUpdateController(parent!!)

        requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Hizmet Kategorilerim"
        requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE

        injectCategoryAdapter()
    }

    private fun injectCategoryAdapter() {
        // Kept in a field because getLastVisibleItemPosition reads it. The scroll listener
        // therefore relies on this method having run first.
        layoutManager = LinearLayoutManager(parent!!, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvService).layoutManager = layoutManager

        expandableAdapter = ExpandableCategoryAdapter(parent!!)
        requireView().findViewById<RecyclerView>(R.id.rvService).adapter = expandableAdapter

        requireView().findViewById<RecyclerView>(R.id.rvService).scrollTo(0,0)

        expandableAdapter?.setOnClickListener(object : ExpandableCategoryAdapter.OnClickListener {
            override fun onClick(beforePos: Int, pos: Int) {
                // Only the clicked position is used; beforePos is ignored.
                requireView().findViewById<RecyclerView>(R.id.rvService).smoothScrollToPosition(pos)
            }
        })
    }

    override fun initListeners() {
        requireView().findViewById<RelativeLayout>(R.id.rlSave).setOnClickListener(this)

        requireView().findViewById<RecyclerView>(R.id.rvService).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // This runs on every scroll event. With 10 items and last visible position 9, 9 +
                // 1 == 10, so the gradient fades to 0. Otherwise it returns to 1, and each event
                // starts a 300 ms animation.
                recyclerView.layoutManager!!.let { lm ->
                    if (lm.itemCount == getLastVisibleItemPosition() + 1) {
                        // Fade out the bottom gradient once the last item is visible
                        requireView().findViewById<FrameLayout>(R.id.flGradient).animate().alpha(0f).setDuration(300)
                    } else {
                        requireView().findViewById<FrameLayout>(R.id.flGradient).animate().alpha(1f).setDuration(300)
                    }
                }
            }
        })
    }

    /**
     * @return List last visible item position
     **/
    private fun getLastVisibleItemPosition(): Int {
        // When nothing is visible this returns RecyclerView.NO_POSITION (-1). For an empty list, 0
        // == -1 + 1, so the gradient is faded out.
        return layoutManager!!.findLastVisibleItemPosition()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rlSave -> {
                // The selection is null if the adapter was never set; updateService treats null
                // like an empty list.
                updateService(expandableAdapter?.getSelectedSubCategoryIdList())
            }
        }
    }

    private fun updateService(selectedSubCategoryIdList: MutableList<String>?) {
        // A null or empty selection only shows a warning toast, and no request is sent.
        if (selectedSubCategoryIdList.isNullOrEmpty()) {
            servicemanServiceUpdateController?.showWarningToast("L\u00fctfen en az bir kategori se\u00e7iniz.")
        } else {
            servicemanServiceUpdateController?.updateServices(selectedSubCategoryIdList, object : IDataListener<Boolean> {
                override fun onDataLoaded(data: Boolean) {
                    // On false the controller has already shown the server's failure message, so
                    // nothing more happens here.
                    if (data) {
                        StatusCustomDialog(
                            parent!!,
                            R.drawable.popup_success,
                            "Hizmet vermek istedi\u011finiz kategoriler g\u00fcncellendi!",
                            null,
                            "Tamam",
                            null,
                            object : StatusCustomDialog.OnActionListener {
                                // The profile is fetched again so that the stored copy includes
                                // the newly saved services before the user leaves this screen.
                                override fun onDone() {
                                    // Refresh the stored profile, then go back
                                    RestControllerFactory.getServicemanFactory().getProfile(
                                        ServicemanProfileRequest(AppcentApplication.getClientPreferences().accessToken, false)
                                    ).enqueue(object : AppcentCallBack<ServicemanProfileResponse>() {
                                        override fun onSuccess(response: ServicemanProfileResponse) {
                                            AppcentApplication.getClientPreferences().setServicemanProfile(response)
                                            // Popping happens only after the new profile has been
                                            // stored. If the fetch never succeeds, the screen
                                            // stays open.
                                            fragmentManager?.popBackStack()
                                        }

                                        override fun onRefreshCall() {
                                            // A retry re-runs onDone, which builds a new profile
                                            // request with a freshly read token.
                                            onDone()
                                        }
                                    })
                                }

                                override fun onCancel() {
                                }
                            }
                        ).apply {
                            // A non-cancelable dialog ignores the back key, which keeps the user
                            // on it until onDone is chosen.
                            setCancelable(false)
                            show()
                        }

                    }
                }
            })
        }
    }
}
