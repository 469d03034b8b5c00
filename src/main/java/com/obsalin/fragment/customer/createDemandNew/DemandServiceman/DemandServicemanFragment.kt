/*
 * Lets a customer pick servicemen for a demand and send it, reading and writing the shared
 * DemandDetailModel.newInstance object. The inflated view is cached, and one-time setup (toolbar,
 * listeners, adapter, search bar) runs behind the isFirst flag, so returning from the back stack
 * reuses the same widgets. Servicemen arrive page by page through DemandServicemanController: the
 * scroll listener and the sort dialog call fetchServiceman, which hands each page to the adapter
 * and advances pageIndex. The send button either returns to the edit screen or posts the demand,
 * then shows success and optional insurance dialogs before opening navigation fragment 4.
 */
package com.obsalin.fragment.customer.createDemandNew.DemandServiceman

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.suke.widget.SwitchButton
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.adapter.SearchServicemanAdapterNew
import com.obsalin.dialog.InfoDialog.InfoDialog
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandType
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.ServicemanSearchResultItem
import com.obsalin.model.customer.demand.CreateDemandResponse
import com.obsalin.utils.IDataListener
import com.obsalin.utils.PaginationScrollListener
import com.obsalin.view.DemandToolBar.DemandToolbar

/**
 * Also acts as its own click listener, so onClick below handles both the info icon and the send
 * row.
 */
class DemandServicemanFragment : Fragment(), View.OnClickListener {
    /**
     * Taken from DemandDetailModel.newInstance in onCreate, so changes made here, such as the
     * demand type, are seen by other screens that read the same object.
     */
    private var demandDetailModel: DemandDetailModel? = null

    /**
     * Assigned anew in onCreateFinished each time the activity is created. It must not be used
     * before that point.
     */
    private lateinit var demandServicemanController: DemandServicemanController
    /**
     * Cached root view, so a fragment brought back from the back stack keeps its list, adapter and
     * listeners instead of being inflated again.
     */
    private var mView: View? = null
    private var searchServicemanAdapter: SearchServicemanAdapterNew? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        demandDetailModel = DemandDetailModel.newInstance
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates only when no view is cached. Otherwise the earlier view is returned as it is.
        if (mView == null) mView = inflater.inflate(R.layout.fragment_demand_serviceman, container, false)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Setup must run before the button label is set, because it needs requireView() and the
        // adapter in place.
        onCreateFinished()
        // Labels the send button by selection count: with 3 servicemen selected it reads "3 Ustaya
        // Gönder", and with none it reads "Gönder".
        if (DemandDetailModel.newInstance.serviceman.size > 0) (requireView().findViewById<View>(R.id.nextTextView) as TextView?)?.setText(DemandDetailModel.newInstance.serviceman.size.toString() + " Ustaya Gönder") else (requireView().findViewById<View>(R.id.nextTextView) as TextView?)?.setText("Gönder")
    }

    private fun onCreateFinished() {
        // The activity is cast with a non-null assertion, so this fragment can only be hosted by
        // CustomerMainPageActivity.
        demandServicemanController = DemandServicemanController(requireContext())
        (activity as? CustomerMainPageActivity)!!.setBottomNavigationBar(false)
        // One-time setup is guarded because the cached view keeps its listeners and adapter, and
        // repeating it would attach a second scroll listener and replace the adapter.
        if (isFirst) {
            configureToolbar()
            initListeners()
            injectSearchServicemanAdapter()
            configureSearchBar()
            isFirst = false
        }
        // Refreshes rows on every return to the screen, so selection changes made elsewhere on the
        // shared model show up.
        if (searchServicemanAdapter != null) searchServicemanAdapter!!.notifyDataSetChanged()
    }

    /**
     * Loads the page at pageIndex (pageSize 20) for the demand's sub-category and county. It is
     * called from the scroll listener's loadMoreItems and from the sort dialog.
     */
    private fun fetchServiceman() {
        // Set before the request so the scroll listener does not start a second load while this
        // one is pending.
        isDataLoading = true
        // If the model has no sub-category id, no request is made.
        demandDetailModel?.subCat?.id?.let { subCatId ->
            demandServicemanController.getServicemenWithPage(pageIndex, pageSize, subCatId, (selectedSortingMethod + 1).toString(), demandDetailModel?.location?.countyId.toString(), object :
                IDataListener<List<ServicemanSearchResultItem>> {
                override fun onDataLoaded(data: List<ServicemanSearchResultItem>) {
                    // An empty page marks the end, and the scroll listener stops asking for more.
                    // A non-empty page is filtered, handed to the adapter and advances the page
                    // counter.
                    if (data.size == 0) isLastPage = true else {
                        // In edit mode every id in servicemanIDs is removed from the page. A page
                        // of 20 with 2 already-assigned ids leaves 18 rows.
                        if (demandDetailModel?.demandType === DemandType.EDIT) {
                            // Leave out servicemen already assigned to the demand being edited
                            demandDetailModel?.servicemanIDs?.let { servicemanIDs ->
                                for (id in servicemanIDs) {
                                    (data as MutableList<ServicemanSearchResultItem>).removeAll { servicemanSearchResultItem -> servicemanSearchResultItem.id == id }
                                }
                            }
                        }
                        if (searchServicemanAdapter != null) searchServicemanAdapter!!.setData(data)
                        // Moves to the next page only after a non-empty result. A full first page
                        // moves pageIndex from 1 to 2.
                        pageIndex++
                        isDataLoading = false
                    }
                    if (searchServicemanAdapter != null) {
                        searchServicemanAdapter!!.isFirst()
                    }
                    if (searchServicemanAdapter != null) {
                        searchServicemanAdapter!!.notifyDataSetChanged()
                    }
                }
            })
        }
    }

    /**
     * Wires the RecyclerView to an adapter that shares servicemanList with this fragment and gets
     * the send button's TextView, so the adapter itself can update the label as selections change.
     */
    private fun injectSearchServicemanAdapter() {
        val layoutManager = LinearLayoutManager(requireContext())
        (requireView().findViewById<View>(R.id.rvServiceman) as RecyclerView?)?.setLayoutManager(layoutManager)
        searchServicemanAdapter = SearchServicemanAdapterNew(
            requireContext(),
            requireFragmentManager(),
            servicemanList,
            requireView().findViewById<View>(R.id.nextTextView) as TextView
        )
        (requireView().findViewById<View>(R.id.rvServiceman) as RecyclerView?)?.setAdapter(searchServicemanAdapter)
        (requireView().findViewById<View>(R.id.rvServiceman) as RecyclerView?)?.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            // Read by the pagination listener to stop loading after an empty page.
            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isDataLoading
            }

            // Sets the loading flag at once, before fetchServiceman also sets it, so a quick
            // second scroll does not trigger a duplicate request.
            override fun loadMoreItems() {
                isDataLoading = true
                fetchServiceman()
            }
        })
    }

    /**
     * Chooses the toolbar and layout by demand type. Edit mode shows the search box and hides the
     * share-on-board row. Other modes show step 4 and the sub-category title, hide search and show
     * the share row. In both modes back pops the stack and the filter icon opens the sort dialog.
     */
    private fun configureToolbar() {
        (requireView().findViewById<View>(R.id.demandToolbar) as DemandToolbar?)?.setTitle("USTA BUL")
        if (demandDetailModel?.demandType === DemandType.EDIT) {
            (requireView().findViewById<View>(R.id.demandToolbar) as DemandToolbar?)?.setBackListener(
                View.OnClickListener {
                    fragmentManager?.popBackStack()
                })
            (requireView().findViewById<View>(R.id.demandToolbar) as DemandToolbar?)?.setBackText("Talep Detay")
            (requireView().findViewById<View>(R.id.demandToolbar) as DemandToolbar?)?.setFilterListener(
                View.OnClickListener { sortDialog() })

            (requireView().findViewById<View>(R.id.searchView) as SearchView?)?.setVisibility(View.VISIBLE)
            (requireView().findViewById<View>(R.id.rlShareDemand) as LinearLayout?)?.setVisibility(View.GONE)
        } else {
            (requireView().findViewById<View>(R.id.demandToolbar) as DemandToolbar?)?.setBackText("Talep Özeti | " + demandDetailModel
                ?.subCat?.title)
            (requireView().findViewById<View>(R.id.demandToolbar) as DemandToolbar?)?.setBackListener(
                View.OnClickListener {
                    fragmentManager?.popBackStack()
                })
            (requireView().findViewById<View>(R.id.demandToolbar) as DemandToolbar?)?.setStep(4)
            (requireView().findViewById<View>(R.id.demandToolbar) as DemandToolbar?)?.setFilterListener(
                View.OnClickListener { sortDialog() })

            (requireView().findViewById<View>(R.id.searchView) as SearchView?)?.setVisibility(View.GONE)
            (requireView().findViewById<View>(R.id.rlShareDemand) as LinearLayout?)?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Starts without keyboard focus. Each change to the query text runs the adapter's filter.
     */
    private fun configureSearchBar() {
        (requireView().findViewById<View>(R.id.searchView) as SearchView).clearFocus()
        (requireView().findViewById<View>(R.id.searchView) as SearchView).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                return false
            }

            override fun onQueryTextChange(s: String): Boolean {
                searchServicemanAdapter?.filter?.filter(
                    s
                )
                // Returning false lets SearchView keep its default handling of the query.
                return false
            }
        })
        // The adapter reports whether the filtered list is empty, and ListEmptyConf turns that
        // into visual state.
        searchServicemanAdapter?.setFilterListener { isEmpty: Boolean -> ListEmptyConf(isEmpty) }
    }

    /**
     * An empty filter result switches the search box to the red background and sets the toolbar's
     * filter status. A non-empty result restores the normal background.
     */
    private fun ListEmptyConf(isEmpty: Boolean) {
        (requireView().findViewById<View>(R.id.searchView) as SearchView).setBackgroundResource(if (isEmpty) R.drawable.bg_search_red else R.drawable.bg_search)
        (requireView().findViewById<View>(R.id.demandToolbar) as DemandToolbar?)?.setFilterStatus(isEmpty)
    }

    /**
     * The same list instance is passed to the adapter, so clearing it in the sort dialog also
     * empties what the adapter holds.
     */
    private var servicemanList: MutableList<ServicemanSearchResultItem> = ArrayList()
    private var isDataLoading = false
    private var isLastPage = false
    /**
     * True until the first onCreateFinished finishes the one-time setup.
     */
    private var isFirst = true
    fun initListeners() {
        (requireView().findViewById<View>(R.id.demandInfo) as ImageView?)?.setOnClickListener(this)
        (requireView().findViewById<View>(R.id.rlNext) as RelativeLayout?)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.demandInfo -> infoDialog2()
            // Logs an entry-point event chosen by demand type, then a common send event, before
            // acting.
            R.id.rlNext -> {
                when (demandDetailModel?.demandType) {
                    DemandType.SEARCH -> LogFirebaseEvent("Cs_Usta_Ara_Talep_Olustur")
                    DemandType.GUIDE -> LogFirebaseEvent("Cs_Usta_Rehberi_Talep_Olustur")
                    DemandType.FAV -> LogFirebaseEvent("Cs_Usta_Profili_Talep_Olustur")
                    else -> {}
                }
                LogFirebaseEvent("Cs_Send_Task")
                // In edit mode no request is sent. The type on the shared model is changed to
                // SERVICEMAN_EDITED, and the fragment returns to the previous screen.
                if (demandDetailModel?.demandType === DemandType.EDIT) {
                    demandDetailModel?.demandType = DemandType.SERVICEMAN_EDITED
                    fragmentManager?.popBackStack()
                } else sendDemand()
            }
        }
    }

    /**
     * Checks the selection, posts the demand, then shows a success dialog or an error toast.
     */
    private fun sendDemand() {
        // With no servicemen and the board switch off, the user is asked to pick a serviceman or
        // share on the board.
        if (demandDetailModel?.serviceman == null || demandDetailModel?.serviceman?.isEmpty()!!) {
            if (!(requireView().findViewById<View>(R.id.sbDemand) as SwitchButton).isChecked()) {
                demandServicemanController.showWarningToast("Usta seçiniz veya ilan panosunda paylaşınız.")
                return
            }
        }
        // This second check runs whatever the switch state, so together the two checks always
        // require at least one selected serviceman. The switch only changes which warning appears.
        if (demandDetailModel?.serviceman == null || demandDetailModel?.serviceman?.isEmpty()!!) {
            demandServicemanController.showWarningToast("Lütfen talep göndermek için usta seçiniz.")
            return
        }
        // Location, photo and sub-category are asserted non-null here. The switch state is sent as
        // the board-share flag.
        demandServicemanController.servicemanMultiDemand(demandDetailModel?.subCat?.id!!,
            demandDetailModel?.location?.cityId!!,
            demandDetailModel?.location?.countyId!!,
            demandDetailModel?.demandNote.toString(),
            (requireView().findViewById<View>(R.id.sbDemand) as SwitchButton).isChecked(),
            demandDetailModel?.photo!!,
            demandDetailModel?.serviceman!!.map { it.id }.distinct().toMutableList(),
            object : IDataListener<CreateDemandResponse> {
                override fun onDataLoaded(data: CreateDemandResponse) {
                    // The response can arrive after the view is destroyed. In that case nothing is
                    // shown.
                    if (view == null) return
                    // A messageType of 1 is treated as success. Any other value shows the
                    // error_send_demand string.
                    if (data.messageType == 1) {
                        val message: String
                        // The success text depends on the switch: it says the demand went to the
                        // board as well as to the chosen servicemen only when the switch is on.
                        if ((requireView().findViewById<View>(R.id.sbDemand) as SwitchButton).isChecked()) {
                            LogFirebaseEvent("cs_bilboard_switch")
                            message =
                                "Talebiniz İlan Panosu’nda paylaşıldı ve seçmiş olduğunuz ustalara başarıyla iletildi."
                        } else {
                            message =
                                "Talebiniz seçmiş olduğunuz usta/ustalara başarıyla iletildi."
                        }

                        StatusCustomDialog(
                            requireContext(),
                            R.drawable.popup_success,
                            message,
                            "Size dönüş yapan ustaları mesajlarım sayfasından takip edebilirsiniz.",
                            "Tamam", null,

                            object :
                                StatusCustomDialog.OnActionListener {
                                override fun onCancel() {}

                                override fun onDone() {
                                    // After the success dialog is confirmed, the insurance offer
                                    // appears only when the response allows it. Otherwise
                                    // navigation fragment 4 opens directly.
                                    if (data.demandCardInsuranceAvaibility) {
                                        StatusCustomDialog(
                                            requireContext(),
                                            R.drawable.ic_insurance,
                                            null,
                                            "Oluşturduğunuz talebi güvence altına almak için<br><b>Unico ile ücretsiz sigortalayabilirsiniz.</b>",
                                            "ÜCRETSİZ SİGORTALA",
                                            "ATLA",
                                            object : StatusCustomDialog.OnActionListener {
                                                // Skipping the insurance offer still leads to
                                                // navigation fragment 4.
                                                override fun onCancel() {
                                                    (activity as? CustomerMainPageActivity)!!.openNavFragment(
                                                        4
                                                    )
                                                }

                                                // Accepting opens navigation fragment 4 and logs the
                                                // event. It then starts the insurance form with the
                                                // sub-category id and the new demand card id, but
                                                // only when both the activity and the sub-category
                                                // id are present.
                                                override fun onDone() {
                                                    (activity as? CustomerMainPageActivity)!!.openNavFragment(
                                                        4
                                                    )
                                                    LogFirebaseEvent("Cs_Talep_Olustur_Sigortala")
                                                    activity?.let { currentActivity ->
                                                        demandDetailModel?.subCat?.id?.let { subCatId ->
                                                            NavigationHelper.startCustomerInsuranceFormActivity(
                                                                currentActivity,
                                                                subCatId,
                                                                data.demandCardId
                                                            )
                                                        }
                                                    }
                                                }
                                            }).apply { setCancelable(false) }.show()
                                    } else (activity as? CustomerMainPageActivity)!!.openNavFragment(
                                        4
                                    )
                                }
                            }).apply { setCancelable(false) }.show()
                    } else demandServicemanController.showWarningToast(
                        resources.getString(
                            R.string.error_send_demand
                        )
                    )
                }
            })
    }

    /**
     * Shows an HTML-formatted explanation of the board, with a highlighted note on the offer
     * limit.
     */
    private fun infoDialog2() {
        InfoDialog.Builder(requireActivity()).setTitle("İlan Panosu Nedir?")
            .setMessage("İlan Panosu; bölgenizde ilgili kategoride hizmet veren tüm ustaların talebinizi görüntüleyebildiği bir alandır.<p>"
                    + "Bu talebinizi daha fazla usta görsün ve teklif iletsin istiyorsanız, “İlan Panosu”nda paylaşabilirsiniz."
                    + "</p>" + "<p style=\"color: #ff7f00;\"><i>" + "*En fazla 10 Usta, talebinize teklif verebilir." + "</i></p>")
            .setPositiveButtonText("Tamam", null).show()
    }

    /**
     * Index into sortParams. The request sends it 1-based, so the default 4 ("Son Görülmeye Göre")
     * goes out as "5".
     */
    private var selectedSortingMethod = 4
    private val sortParams = arrayOf(
        "İsme Göre",
        "Puana Göre",
        "Tamamlanan İşe Göre",
        "Sertifikaya Göre",
        "Son Görülmeye Göre",
        "Favori Ustalarım"
    )
    private val pageSize = 20
    /**
     * Pages are 1-based, and the sort dialog resets this to 1.
     */
    private var pageIndex = 1
    /**
     * Picking an option resets paging and reloads from page 1 with the new order.
     */
    private fun sortDialog() {
        (requireView().findViewById<View>(R.id.searchView) as SearchView?)?.clearFocus()
        // Declared before the builder because the choice lambda dismisses it. It is assigned by
        // create() before the dialog can be shown or clicked.
        lateinit var dialog: AlertDialog
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setTitle("SIRALA")
        builder.setSingleChoiceItems(
            sortParams, selectedSortingMethod
        ) { dialogInterface: DialogInterface?, which: Int ->
            selectedSortingMethod = which
            // The shared list is cleared before the new first page loads, so old rows are not
            // mixed with rows in the new order.
            synchronized(servicemanList) { servicemanList.clear() }
            pageIndex = 1
            isLastPage = false
            fetchServiceman()
            (requireView().findViewById<View>(R.id.searchView) as SearchView).setQuery("", false)
            (requireView().findViewById<View>(R.id.searchView) as SearchView).setIconified(true)
            // The query and the adapter filter are both cleared, so the reloaded list is not
            // narrowed by an earlier search.
            searchServicemanAdapter?.filter?.filter("")
            dialog.dismiss()
        }
        dialog = builder.create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(Color.DKGRAY)
    }

    companion object {
        @JvmStatic
        fun newInstance(): DemandServicemanFragment {
            return DemandServicemanFragment()
        }
    }
}
