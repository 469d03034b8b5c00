/*
 * Shows the customer's category grid and search box, and routes each choice to the next screen.
 * onCreateFinished sets up the window, sizes the background image and creates the controller.
 * search() and getProfile() reach the controller through safe calls, so they have no effect before
 * it exists. Category data comes from ServiceHelper's cache, extended with an all-servicemen entry
 * at the end and an optional hygiene link at the front. Clicks branch on a group's id and
 * haveServices. Typed searches go through the controller and, by result count, open the
 * sub-service page, a results list, a serviceman list or the category page.
 */
package com.obsalin.fragment.customer.createDemandNew.SearchServicemanFragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.adapter.customer.CategoryAdapter
import com.obsalin.adapter.customer.MiddleDividerItemDecoration
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandService.DemandSearchService.DemandSearchServiceFragment
import com.obsalin.fragment.customer.createDemandNew.DemandService.DemandSubService.DemandSubServiceFragment
import com.obsalin.fragment.customer.createDemandNew.SelectedService
import com.obsalin.helper.AppConfigSingleton
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.CustomerProfile
import com.obsalin.model.SearchServiceResponse
import com.obsalin.model.SearchServicemanRequest
import com.obsalin.model.ServiceGroup
import com.obsalin.model.ServicemanSearchResultItem
import com.obsalin.utils.IDataListener
import com.obsalin.utils.Utils

class SearchServicemanFragment : BaseFragment() {

    /**
     * Null until onCreateFinished runs.
     */
    private var searchServicemanController: SearchServicemanController? = null

    override fun onCreateFinished() {
        LogFirebaseEvent("Hm_Usta_Ara_Main_Page")

        (activity as? CustomerMainPageActivity)!!.setBottomNavigationBar(true)

        // ADJUST_PAN pans the window when the keyboard opens instead of resizing the layout.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // The image takes half of the screen height left after subtracting 100 dp; for example, a
        // 1920 px screen where dpToPx gives 300 px yields (1920 - 300) / 2 = 810 px.
        requireView().findViewById<ImageView>(R.id.ivBackground).layoutParams.height =
            (Utils.getWidthHeight(parent!!).height - Utils.dpToPx(parent!!, 100)) / 2

        searchServicemanController = SearchServicemanController(parent!!)

        // Guests skip the profile request, so the unread badge is only set for signed-in
        // customers.
        if (!AppcentApplication.clientPreferences.isCustomerGuest) {
            getProfile()
        }

        AppcentApplication.gpsTracker.requestLocationIfUserNotSaved()
    }

    override fun initListeners() {
        injectServiceCategoryPageAdapter()

        // Every editor action runs search and returns true, so the action is consumed whatever its
        // id.
        requireView().findViewById<EditText>(R.id.etSearch)
            .setOnEditorActionListener { v, actionId, event ->
                search()
                true
            }

        requireView().findViewById<EditText>(R.id.etSearch).clearFocus()

        if (requireView() !is EditText) {
            // The listener returns the keyboard-hide result, so the touch is consumed only when
            // the keyboard was actually hidden.
            requireView().setOnTouchListener { v, event ->
                requireView().findViewById<EditText>(R.id.etSearch).clearFocus()

                return@setOnTouchListener v.hideKeyboard_2()
            }
        }

        // Touching the container also clears the typed text; returning false lets the touch reach
        // other handlers.
        requireView().findViewById<LinearLayout>(R.id.container)
            .setOnTouchListener { v, event ->
                requireView().findViewById<EditText>(R.id.etSearch).text = null
                hideKeyboard(v)

                false
            }
    }

    override fun onResume() {
        super.onResume()

        // Clearing on resume means coming back from a results page shows an empty search box.
        requireView().findViewById<EditText>(R.id.etSearch).text = null
    }

    private fun injectServiceCategoryPageAdapter() {
        requireView().findViewById<AppBarLayout>(R.id.app_bar)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
                if (offset < -120) {
                    requireView().findViewById<TextView>(R.id.tvSubtitle).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tvSubtitle).visibility =
                        View.VISIBLE
                }
            })
        // Three categories per row.
        val gridLayoutManager = GridLayoutManager(parent!!, 3)

        requireView().findViewById<RecyclerView>(R.id.categoryList)
            ?.addItemDecoration(
                MiddleDividerItemDecoration(
                    parent!!,
                    MiddleDividerItemDecoration.ALL
                )
            )


        requireView().findViewById<RecyclerView>(R.id.categoryList)?.layoutManager =
            gridLayoutManager

        val adapter = parent?.let { CategoryAdapter(it) }!!

        requireView().findViewById<RecyclerView>(R.id.categoryList)?.adapter = adapter

        ServiceHelper.getServicesFromCache(context, object : IDataListener<List<ServiceGroup>> {
            override fun onDataLoaded(groups: List<ServiceGroup>) {
                // The cached list is copied so that the extra entries are not added to the cache's
                // own list.
                val data = groups.toMutableList()
                // The "-1" entry opens the list of all servicemen
                data.add(ServiceGroup("-1", "Tüm Ustalar", "", "", -1, null))

                // The hygiene entry stores its URL as the id, which is how the click handler
                // recognises it through the "http" prefix.
                if (AppConfigSingleton.getInstance().hygieneUrl.isNullOrEmpty() == false) {
                    data.add(
                        0, ServiceGroup(
                            AppConfigSingleton.getInstance().hygieneUrl,
                            "ANTİBAKTERİYEL\nHİJYEN UYGULAMASI",
                            "hygiene",
                            "",
                            -1,
                            null
                        )
                    )
                }
                adapter.setServiceGroup(data)
            }
        })
        adapter.setOnItemClick(object : CategoryAdapter.OnItemClick {
            override fun onItemClick(serviceGroup: ServiceGroup) {
                // The checks run in order, so the "-1" and URL ids are handled before haveServices
                // is looked at. A group whose haveServices is null, or 1 with null services, or
                // any other value, matches no branch and the click does nothing.
                if (serviceGroup.id == "-1") {
                    LogFirebaseEvent("cs_all_handyman")

                    (parent!! as? CustomerMainPageActivity)!!.openNavFragment(
                        2
                    )
                } else if (serviceGroup.id!!.startsWith("http")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(serviceGroup.id))

                    LogFirebaseEvent("cm_hijyen_uygulamaları_categories")

                    startActivity(intent)
                } else if (serviceGroup.haveServices != null && serviceGroup.haveServices == 0) {
                    // Groups without services skip the sub-service page and search servicemen
                    // directly with a fixed service id.
                    callSearchServiceman(listOf("5oilnnzHJSE="))
                } else if (serviceGroup.services != null && serviceGroup.haveServices != null && serviceGroup.haveServices == 1) {
                    // The chosen category is stored in the shared DemandDetailModel before the
                    // sub-service page is added.
                    DemandDetailModel.newInstance
                        .cat = (
                            SelectedService(
                                serviceGroup!!.id.toString(),
                                serviceGroup.serviceGroupName.toString()
                            )
                        )
                    NavigationHelper.addFragmentWithBackStack(
                        fragmentManager!!,
                        DemandSubServiceFragment.newInstance()
                    )
                }
            }
        })
    }

    private fun callSearchServiceman(serviceIds: List<String>) {
        // The dialog is hidden only in onSuccess.
        AppcentApplication.progressDialog.showProgress(parent!!)

        RestControllerFactory.getCustomerFactory().searchServiceman(
            SearchServicemanRequest(
                AppcentApplication.clientPreferences.accessToken,
                "eudb7RwO11SlashRep11q8=",
                "1",
                "1000",
                "",
                serviceIds,
                "1"
            )
        ).enqueue(object : AppcentCallBack<SearchServiceResponse>() {
            // Servicemen are collected before navigation so that the next screen receives one flat
            // array.
            override fun onSuccess(response: SearchServiceResponse) {

                val servicemanList = arrayListOf<ServicemanSearchResultItem>()

                // This assumes the response has at least one service group. The servicemen of all
                // the first one's sub-groups are flattened into one list, in order.
                for (i in response.serviceGroups[0].serviceGroups) {
                    for (j in i.servicemans) {
                        servicemanList.add(j)
                    }
                }

                // The dialog is hidden before the fragment check, so it does not stay up when the
                // fragment has already been detached.
                AppcentApplication.progressDialog.hideProgress()

                if (fragmentManager == null) return
                NavigationHelper.startBrandServicesFragment(
                    fragmentManager!!,
                    servicemanList.toTypedArray()
                )
            }

            // A refresh repeats the search with the same ids, which shows the dialog again.
            override fun onRefreshCall() {
                callSearchServiceman(serviceIds)
            }

        })
    }

    private fun search() {
        // Only "\r\n" is removed before validation. The length check uses the trimmed text, which
        // is also what is sent.
        val searchKey = requireView().findViewById<EditText>(R.id.etSearch)
            ?.text.toString().replace("\r\n", "")

        // isBlank rejects both empty and whitespace-only input. For example, " a " passes this
        // check but trims to "a", whose length of 1 is below 2, so the second warning is shown.
        if (searchKey.isBlank()) {
            searchServicemanController?.showWarningToast("Arama yapmak için almak istediğiniz hizmeti giriniz.")
        } else if (searchKey.trim().length < 2) {
            searchServicemanController?.showWarningToast("Arama yapabilmek için en az iki karakter giriniz.")
        } else {
            searchServicemanController?.searchCategory(searchKey.trim(), object :
                IDataListener<List<ServiceGroup>> {
                override fun onDataLoaded(data: List<ServiceGroup>) {
                    // The response can arrive after the fragment is detached, and then there is
                    // nowhere to navigate.
                    if (fragmentManager == null) return
                    if (data.isNotEmpty()) {
                        if (data.size == 1) {
                            // If the single result's first service id matches the fixed id used on
                            // category click, servicemen are searched directly.
                            if (data[0].services?.firstOrNull()?.id == "5oilnnzHJSE=")
                            {
                                callSearchServiceman(listOf("5oilnnzHJSE="))

                            }
                            else{
                                // With a single result, the matching category is stored exactly as
                                // it is on a grid click, and the same sub-service page opens.
                                DemandDetailModel.newInstance
                                    .cat = (
                                        SelectedService(
                                            data[0]!!.id.toString(),
                                            data[0]!!.serviceGroupName.toString()
                                        )
                                    )
                                NavigationHelper.addFragmentWithBackStack(
                                    fragmentManager!!,
                                    DemandSubServiceFragment.newInstance()
                                )
                            }

                        } else {
                            // Several results are shown as a list for the user to choose from.
                            NavigationHelper.addFragmentWithBackStack(
                                fragmentManager!!,
                                DemandSearchServiceFragment.newInstance(data.toTypedArray())
                            )
                        }
                    } else {
                        // No match falls back to the full category page.
                        NavigationHelper.startCategoryFragment(fragmentManager!!)
                    }
                }
            })
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    private fun getProfile() {
        searchServicemanController?.getProfile(object : IDataListener<CustomerProfile> {
            override fun onDataLoaded(data: CustomerProfile) {
                // The badge is set from the unread message count; the cast to
                // CustomerMainPageActivity also throws if the parent is another activity.
                try {
                    (parent!! as CustomerMainPageActivity).setBadge(data!!.profile.unReadMessageCount!!.toInt())
                } catch (e: NullPointerException) {
                    // The badge is left unchanged when the profile data is incomplete
                }
            }
        })
    }

    /**
     * Returns true only when the keyboard was hidden. A RuntimeException, including a failed cast
     * of the system service, yields false.
     */
    private fun View.hideKeyboard_2(): Boolean {
        return try {
            val inputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
        } catch (ignored: RuntimeException) {
            false
        }
    }

    /**
     * Layout inflated by BaseFragment for this screen.
     */
    override fun getViewId(): Int
        = R.layout.fragment_search_serviceman
}
