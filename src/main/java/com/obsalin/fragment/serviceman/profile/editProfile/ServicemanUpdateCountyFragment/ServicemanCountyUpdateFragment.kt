/*
 * Screen where a serviceman picks service counties from an expandable city and county list and
 * saves them. Setup creates the controller and list adapter; Save pulls the selected county ids
 * from the adapter, validates them and sends them through the controller. On success a
 * non-cancelable dialog appears, and confirming it refetches the profile, stores it in client
 * preferences, then pops this fragment off the back stack.
 */
package com.obsalin.fragment.serviceman.profile.editProfile.ServicemanUpdateCountyFragment

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.adapter.serviceman.ExpandableCityCountyAdapter
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.model.ServicemanProfileRequest
import com.obsalin.model.ServicemanProfileResponse
import com.obsalin.utils.IDataListener

class ServicemanCountyUpdateFragment : BaseFragment() {
    private var servicemanCountyUpdateController: ServicemanCountyUpdateController? = null;
    private var expandableAdapter: ExpandableCityCountyAdapter? = null;
    override fun onCreateFinished() {
        (activity as? ServicemanMainPageActivity)!!.setBottomNavigationBar(false);
        servicemanCountyUpdateController = ServicemanCountyUpdateController(parent!!);
        requireView().findViewById<TextView?>(R.id.tvCenteralText)?.text = "Hizmet Bölgelerim"
        requireView().findViewById<ImageView?>(R.id.ivBack)?.visibility = View.VISIBLE;


        injectCountyAdapter();
    }

    private fun injectCountyAdapter() {
        val layoutManager =
            LinearLayoutManager(parent!!, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvCityList).layoutManager = layoutManager

        expandableAdapter = ExpandableCityCountyAdapter(parent!!)
        requireView().findViewById<RecyclerView>(R.id.rvCityList).adapter = expandableAdapter
        // A row click smoothly scrolls the list to the clicked position; beforePos is not used.
        expandableAdapter?.setOnClickListener(object : ExpandableCityCountyAdapter.OnClickListener {
            override fun onClick(beforePos: Int, pos: Int) {
                requireView().findViewById<RecyclerView>(R.id.rvCityList)
                    .smoothScrollToPosition(pos)
            }

        })

    }

    override fun getViewId(): Int {
        return R.layout.fragment_serviceman_county_update_new;
    }

    override fun initListeners() {
        requireView().findViewById<RelativeLayout?>(R.id.rlSave)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlSave -> {
                updateCounties(expandableAdapter?.getServicemanCountyIdList())
            }

        }
    }

    private fun updateCounties(servicemanCountyIdList: MutableList<String>?) {
        // A null list, when the adapter is missing, and an empty selection are both rejected with
        // a warning before any request is made.
        if (servicemanCountyIdList.isNullOrEmpty()) {
            servicemanCountyUpdateController?.showWarningToast("Lütfen en az bir ilçe seçiniz.");
            return
        }

        servicemanCountyUpdateController?.updateCounties(
            servicemanCountyIdList,
            object : IDataListener<Boolean> {
                override fun onDataLoaded(data: Boolean) {
                    // False needs no handling here because the controller already shows the
                    // failure toast; the dialog is only built when isSafeFragment passes, since it
                    // relies on parent!! and fragmentManager.
                    if (data && isSafeFragment(this@ServicemanCountyUpdateFragment)) {
                        StatusCustomDialog(
                            parent!!, R.drawable.popup_success, "Hizmet bölgesi yenilendi!", null,
                            "Tamam", null,
                            object : StatusCustomDialog.OnActionListener {
                                override fun onDone() {

                                    // The profile is fetched straight from the REST factory rather
                                    // than through the controller, so no progress bar is shown for
                                    // this request.
                                    RestControllerFactory.getServicemanFactory()
                                        .getProfile(
                                            ServicemanProfileRequest(
                                                AppcentApplication.clientPreferences.getAccessToken(),
                                                false
                                            )
                                        )
                                        .enqueue(object : AppcentCallBack<ServicemanProfileResponse?>() {
                                            override fun onSuccess(data: ServicemanProfileResponse?) {
                                                AppcentApplication.clientPreferences.setServicemanProfile(
                                                    data!!
                                                );
                                                // Preferences are updated before popping, so the
                                                // stored profile already holds the server's response
                                                // when the previous screen resumes.
                                                fragmentManager?.popBackStack();
                                            }

                                            override fun onRefreshCall() {
                                                // Calling onDone again repeats the whole profile
                                                // request with a freshly read access token.
                                                onDone();
                                            }
                                        })


                                }

                                override fun onCancel() {

                                }

                            }).apply {
                            // Not cancelable, so the user can only leave through Tamam, which
                            // triggers the refresh and navigation back; onCancel stays empty.
                            setCancelable(false);
                            show()
                        }

                    }

                }

            })
    }
}
