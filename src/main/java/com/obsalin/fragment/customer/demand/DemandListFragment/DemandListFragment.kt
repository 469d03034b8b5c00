/*
 * Shows a customer's demand cards in two paged lists, active and closed, switched by a two-tab
 * layout, and offers per-card actions from a popup menu. onCreateFinished first sends any
 * serviceman edit still pending in the DemandDetailModel. When isFirst is set it also builds the
 * toolbar, tabs and both adapters, then reloads from page 1 through clearAdapter. Each active page
 * that arrives clears the closed list and requests its first page again, so both lists refresh
 * from one call, while scroll listeners reuse the same fetch methods for later pages. Menu actions
 * either call CustomerDemandCardController and reload, or fill DemandDetailModel.newInstance and
 * push the screens that read it.
 */
package com.obsalin.fragment.customer.demand.DemandListFragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.dialog.InfoDialog.InfoDialog
import com.obsalin.dialog.RateAndCommentDialog.DemandCardRateAndCommentDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetail.DemandDetailFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandLocation.DemandLocationFragment
import com.obsalin.fragment.customer.createDemandNew.DemandNote.DemandNoteFragment
import com.obsalin.fragment.customer.createDemandNew.DemandPhoto.DemandPhotoFragment
import com.obsalin.fragment.customer.createDemandNew.DemandService.DemandSubService.DemandSubServiceFragment
import com.obsalin.fragment.customer.createDemandNew.DemandServiceman.DemandServicemanFragment
import com.obsalin.fragment.customer.createDemandNew.DemandType
import com.obsalin.fragment.customer.createDemandNew.SelectedService
import com.obsalin.fragment.customer.demand.CustomerDemandCardComplete.CustomerDemandCardComplateFragment
import com.obsalin.fragment.customer.demand.CustomerDemandCardController
import com.obsalin.fragment.customer.demand.CustomerDemandDetail.CustomerDemandDetailFragment
import com.obsalin.helper.NavigationHelper
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.UserLocation
import com.obsalin.model.customer.demand.DemandCard
import com.obsalin.model.customer.demand.DemandCardsResponse
import com.obsalin.model.customer.demand.detail.DemandCardDetail
import com.obsalin.model.hash.HashCategory
import com.obsalin.utils.IDataListener
import com.obsalin.utils.PaginationScrollListener

/**
 * Keeps one set of list, adapter, page index, loading flag and last-page flag per tab. After init
 * the lists are only changed in place (clear, addAll), and each change that adds cards is followed
 * by notifyDataSetChanged on the matching adapter.
 */
class DemandListFragment : BaseFragment() {

    /**
     * Created in onCreateFinished. Before that it is null, and every call made through ?. on it
     * does nothing.
     */
    private var customerDemandCardController: CustomerDemandCardController? = null
    /**
     * Active cards, added page by page. clearAdapter empties it before page 1 is requested again.
     */
    private lateinit var activeDemandCardList: MutableList<DemandCard>
    /**
     * Closed cards. Emptied each time an active page arrives, just before closed page 1 is
     * requested again.
     */
    private lateinit var complatedDemandCardList: MutableList<DemandCard>
    private var complatedDemandAdapter: DemandListAdapter? = null
    private var activeDemandAdapter: DemandListAdapter? = null

    /**
     * True while the first tab is shown, read from the tab's Boolean tag. It decides which list
     * checkEmpty reports on and which popup items are shown. Because it outlives the view,
     * onCreateFinished uses it to reselect the same tab.
     */
    private var isTabActiveDemand = true
    /** The card whose "Usta Ekle" opened the serviceman choice. */
    private var editedDemandId = ""
    /**
     * When set, operateTabLayout selects the closed tab as soon as the tabs exist.
     */
    private var isDoneRequests: Boolean = false
    /**
     * Gates the toolbar, tab and adapter setup in onCreateFinished.
     */
    private var isFirst: Boolean = true

    /**
     * Next closed page to request. It starts at 1 and grows only when a page brings cards: after
     * pages 1 and 2 both return cards it is 3.
     */
    private var complatedDemandPageIndex: Int = 1
    /**
     * Read by the closed list's scroll listener as isLoading. It is set true before each closed
     * request.
     */
    private var isComplatedDemandDataLoading: Boolean = false
    /**
     * Set when a closed page comes back null or empty. It is reset to false each time an active
     * page arrives.
     */
    private var isComplatedDemandLastPage: Boolean = false

    /**
     * Active counterparts of the three closed paging fields. clearAdapter resets the index and
     * last-page flag.
     */
    private var activeDemandPageIndex: Int = 1
    private var isActiveDemandDataLoading: Boolean = false
    private var isActiveDemandLastPage: Boolean = false

    /**
     * The lists exist from construction, so the adapters can be given them during setup and
     * clearAdapter can clear them at once.
     */
    init {
        activeDemandCardList = arrayListOf()
        complatedDemandCardList = arrayListOf()
    }

    companion object {
        @JvmStatic
        fun newInstance() = DemandListFragment()
    }

    override fun getViewId(): Int {
        return R.layout.fragment_demand_list
    }

    override fun onCreateFinished() {

        (activity as? CustomerMainPageActivity)!!.setBottomNavigationBar(true)

        // A new controller is made on every call. context!! throws if the fragment has no context.
        customerDemandCardController = CustomerDemandCardController(context!!)

        // Servicemen chosen through a card's "Usta Ekle" come back here marked SERVICEMAN_EDITED,
        // and are sent as the detail screen sends them.
        val editModel = DemandDetailModel.newInstance
        // The type is set back to EDIT before the update is sent, so a later onCreateFinished will
        // not send the same change again. The update uses the id stored by the new-serviceman menu
        // action, null for the second argument, and the note, serviceman ids and photo from the
        // model.
        if (editModel.demandType == DemandType.SERVICEMAN_EDITED) {
            editModel.demandType = DemandType.EDIT
            customerDemandCardController?.demandUpdate(editedDemandId, null, editModel.demandNote, editModel.serviceman.map { it.id }, editModel.photo, object : IDataListener<Boolean> {
                override fun onDataLoaded(data: Boolean) {
                    // Only a failed update is reported, as a toast. The reload at the end of this
                    // method is what refreshes the list.
                    if (!data) customerDemandCardController?.showWarningToast(resources.getString(R.string.error_update_demand_serviceman))
                }
            })
        }

        // Wires the toolbar, the two tabs and both RecyclerViews, each with its adapter and scroll
        // listener.
        if (isFirst) {
            configureToolbar()
            operateTabLayout()
            injectActiveAdapter()
            injectComplatedAdapter()
        }

        // Selecting a tab other than the current one runs onTabSelected, which swaps the visible
        // RecyclerView and refreshes the empty message.
        if (isTabActiveDemand) {
            requireView().findViewById<TabLayout>(R.id.tabRequests).getTabAt(0)?.select()
        } else {
            requireView().findViewById<TabLayout>(R.id.tabRequests).getTabAt(1)?.select()
        }

        // Reloads active page 1, and the arrival of that page in turn reloads closed page 1.
        clearAdapter()
    }

    /**
     * Resets only the active paging state before fetching. The closed list is reset in
     * fetchActiveDemand's callback, and the adapter is notified only once a page with cards
     * arrives. Called after delete, cancel and rating.
     */
    fun clearAdapter() {
        isActiveDemandLastPage = false
        this.activeDemandPageIndex = 1
        this.activeDemandCardList.clear()
        fetchActiveDemand()
    }

    /**
     * The same layout manager is given to the RecyclerView and to the PaginationScrollListener. If
     * parent is null no adapter is made, and the ?. calls on it below do nothing.
     */
    private fun injectComplatedAdapter() {

        val mLayoutManager = LinearLayoutManager(parent)

        requireView().findViewById<RecyclerView>(R.id.rvComplatedDemands)?.layoutManager = mLayoutManager

        this.complatedDemandAdapter = parent?.let { DemandListAdapter(it, complatedDemandCardList) }
        requireView().findViewById<RecyclerView>(R.id.rvComplatedDemands)?.adapter = this.complatedDemandAdapter

        // The more button leads to morePopup for both tabs. morePopup picks its items by
        // isTabActiveDemand, not by which adapter was tapped.
        complatedDemandAdapter?.setMoreListener(object : DemandListAdapter.OnMoreInterface {
            override fun onClick(v: View, id: String) {
                morePopup(v, id)
            }
        })

        // A tap on a card opens its detail screen, added with the back stack.
        complatedDemandAdapter?.setItemClickListener(object : DemandListAdapter.ItemClickListener {
            override fun onClick(id: String) {
                NavigationHelper.addFragmentWithBackStack(fragmentManager!!, CustomerDemandDetailFragment.newInstance(id))
            }
        })

        // The listener reads the closed loading and last-page flags from this fragment, and its
        // loadMoreItems asks for the page at complatedDemandPageIndex.
        requireView().findViewById<RecyclerView>(R.id.rvComplatedDemands)?.addOnScrollListener(object : PaginationScrollListener(mLayoutManager) {
            override fun isLastPage(): Boolean {
                return this@DemandListFragment.isComplatedDemandLastPage
            }

            override fun isLoading(): Boolean {
                return this@DemandListFragment.isComplatedDemandDataLoading
            }

            override fun loadMoreItems() {
                this@DemandListFragment.isComplatedDemandDataLoading = true
                fetchComplatedDemand()
            }
        })

    }

    /**
     * Requests the closed page at complatedDemandPageIndex, filtered by the two status values in
     * the list. A page with cards is appended and moves the index on. A null or empty page only
     * marks the last page, so the loading flag stays true in that case.
     */
    fun fetchComplatedDemand() {
        this.isComplatedDemandDataLoading = true
        this.customerDemandCardController?.fetchDemand(
            mutableListOf("U2tto5SMPfg=", "L2szd8IdI11SlashRep11E="),
            complatedDemandPageIndex,
            object : IDataListener<DemandCardsResponse> {
                override fun onDataLoaded(data: DemandCardsResponse) {
                    val mutableData = data.demandCards
                    // With both flags true after an empty page, the scroll listener reports
                    // loading and last page until the next active page resets the closed state.
                    if (mutableData.isNullOrEmpty()) {
                        this@DemandListFragment.isComplatedDemandLastPage = true
                    } else {
                        this@DemandListFragment.complatedDemandPageIndex = this@DemandListFragment.complatedDemandPageIndex + 1
                        this@DemandListFragment.complatedDemandCardList.addAll(mutableData)
                        complatedDemandAdapter?.notifyDataSetChanged()
                        this@DemandListFragment.isComplatedDemandDataLoading = false
                    }
                    // The empty message is refreshed only when the closed tab is the one on
                    // screen.
                    if (!isTabActiveDemand) {
                        checkEmpty()
                    }
                }
            }
        )
    }

    /**
     * Mirrors injectComplatedAdapter for the active list and its paging fields.
     */
    private fun injectActiveAdapter() {

        val mLayoutManager = LinearLayoutManager(parent)

        requireView().findViewById<RecyclerView>(R.id.rvActiveDemands)?.layoutManager = mLayoutManager

        this.activeDemandAdapter = parent?.let { DemandListAdapter(it, activeDemandCardList) }
        requireView().findViewById<RecyclerView>(R.id.rvActiveDemands)?.adapter = this.activeDemandAdapter

        activeDemandAdapter?.setMoreListener(object : DemandListAdapter.OnMoreInterface {
            override fun onClick(v: View, id: String) {
                morePopup(v, id)
            }
        })

        activeDemandAdapter?.setItemClickListener(object : DemandListAdapter.ItemClickListener {
            override fun onClick(id: String) {
                NavigationHelper.addFragmentWithBackStack(fragmentManager!!, CustomerDemandDetailFragment.newInstance(id))
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rvActiveDemands)?.addOnScrollListener(object : PaginationScrollListener(mLayoutManager) {
            override fun isLastPage(): Boolean {
                return this@DemandListFragment.isActiveDemandLastPage
            }

            override fun isLoading(): Boolean {
                return this@DemandListFragment.isActiveDemandDataLoading
            }

            override fun loadMoreItems() {
                this@DemandListFragment.isActiveDemandDataLoading = true
                fetchActiveDemand()
            }
        })

    }

    /**
     * Requests the active page at activeDemandPageIndex with a single status value. Its callback
     * also restarts the closed list.
     */
    private fun fetchActiveDemand() {
        this.isActiveDemandDataLoading = true
        customerDemandCardController?.fetchDemand(
            mutableListOf("lnH1Ud6xztg="),
            activeDemandPageIndex,
            object : IDataListener<DemandCardsResponse> {
                override fun onDataLoaded(data: DemandCardsResponse) {
                    // This runs on every active page, including later ones loaded by scrolling.
                    // Scrolling the active list to page 2 therefore also clears the closed cards
                    // and requests closed page 1 again.
                    this@DemandListFragment.isComplatedDemandLastPage = false
                    this@DemandListFragment.complatedDemandPageIndex = 1
                    this@DemandListFragment.complatedDemandCardList.clear()
                    fetchComplatedDemand()
                    val mutableData = data.demandCards
                    // Same page handling as the closed list: an empty page marks the last page and
                    // leaves the loading flag set.
                    if (mutableData.isNullOrEmpty()) {
                        this@DemandListFragment.isActiveDemandLastPage = true
                    } else {
                        this@DemandListFragment.activeDemandPageIndex = this@DemandListFragment.activeDemandPageIndex + 1
                        this@DemandListFragment.activeDemandCardList.addAll(mutableData)
                        activeDemandAdapter?.notifyDataSetChanged()
                        this@DemandListFragment.isActiveDemandDataLoading = false
                    }
                    if (isTabActiveDemand) {
                        checkEmpty()
                    }
                }
            }
        )
    }

    /**
     * Inflates the action menu and turns on items by tab and card state. Items not set visible
     * here keep their visibility from the menu resource. If the id is not in the list, only the
     * card-independent items are turned on.
     */
    private fun morePopup(v: View, id: String) {
        val popup = PopupMenu(this.context!!, v)
        popup.menuInflater.inflate(R.menu.customer_demand_action, popup.menu)

        if (isTabActiveDemand) {
            popup.menu.findItem(R.id.action_new_serviceman).isVisible = true
            // The complete action is shown only for a card whose active serviceman bargaining
            // count is above 0.
            val cardDemand = activeDemandCardList.firstOrNull { it.id == id }
            if (cardDemand != null && cardDemand.activityCount.activeServicemanBargainingCount > 0) {
                popup.menu.findItem(R.id.action_complated).isVisible = true
            }
            popup.menu.findItem(R.id.action_canceled).isVisible = true
        } else {
            popup.menu.findItem(R.id.action_redemand).isVisible = true
            // The serviceman items need a card whose statusId equals the first of the two status
            // values fetchComplatedDemand requests, and which has a completedServiceman. Rating is
            // offered only while that serviceman's rating score is 0.
            val cardDemand = complatedDemandCardList.firstOrNull { it.id == id }
            if (cardDemand != null && cardDemand.statusId == "U2tto5SMPfg=") {
                if (cardDemand.completedServiceman != null) {
                    popup.menu.findItem(R.id.action_serviceman_new_demand).isVisible = true
                    if (cardDemand.completedServiceman!!.demandCardRatingScore == 0) {
                        popup.menu.findItem(R.id.action_serviceman_rate).isVisible = true
                    }
                }
            }
            popup.menu.findItem(R.id.action_delete).isVisible = true
        }

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {

                // Every branch, handled or not, falls through to return true.
                when (item.itemId) {
                    R.id.action_delete -> {
                        // After the remove dialog, the lists are reloaded whatever Boolean comes
                        // back. Cancel, below, reloads only on true.
                        this@DemandListFragment.customerDemandCardController?.demandRemoveDialog(mutableListOf(id), object : IDataListener<Boolean> {
                            override fun onDataLoaded(data: Boolean) {
                                this@DemandListFragment.clearAdapter()
                            }
                        })
                    }
                    R.id.action_canceled -> {
                        this@DemandListFragment.customerDemandCardController?.demandCancelDialog(id, object : IDataListener<Boolean> {
                            override fun onDataLoaded(data: Boolean) {
                                if (data) {
                                    this@DemandListFragment.clearAdapter()
                                }
                            }
                        })
                    }
                    R.id.action_complated -> {
                        // Opens the completion screen for this card.
                        NavigationHelper.addFragmentWithBackStack(fragmentManager!!, CustomerDemandCardComplateFragment.newInstance(id))
                    }
                    R.id.action_redemand -> {
                        // Copies the card into the model: note, photo ids, category names,
                        // serviceman ids and location. Then it pushes the creation screens as a
                        // new SEARCH demand.
                        customerDemandCardController?.fetchDemandDetail(id, object : IDataListener<DemandCardDetail> {
                            override fun onDataLoaded(data: DemandCardDetail) {
                                val demandDetailModel = DemandDetailModel.newInstance

                                demandDetailModel.demandNote = data.note
                                demandDetailModel.clearPhoto()
                                demandDetailModel.addPhoto(data.photos?.map { it.photoId }!!.toMutableList())

                                // Here cat and subCat carry the service names from ServiceHelper.
                                // The new-serviceman path puts the ids in both fields instead.
                                ServiceHelper.getServiceNameWithId(context!!, data.mainCategoryId, data.subCategoryId, object : IDataListener<HashCategory> {
                                    override fun onDataLoaded(servicenames: HashCategory) {
                                        demandDetailModel.cat = SelectedService(data.mainCategoryId.toString(), servicenames.mainServiceName.toString())
                                        demandDetailModel.subCat = SelectedService(data.subCategoryId.toString(), servicenames.serviceName.toString())
                                    }
                                })

                                // Cleared first, so only this card's servicemen remain in the
                                // list.
                                demandDetailModel.servicemanIDs.clear()
                                demandDetailModel.servicemanIDs.addAll(data.servicemans.map { it.servicemanId })
                                // The location is set inside this callback, also from
                                // ServiceHelper, rather than being built from the raw ids.
                                ServiceHelper.getLocationWithId(context!!, data.cityId, data.countyId, object : IDataListener<UserLocation> {
                                    override fun onDataLoaded(location: UserLocation) {
                                        demandDetailModel.location = location
                                    }
                                })

                                // Unlike the edit path, the model is not destroyed first. Fields
                                // not set here keep their earlier values, and servicemanIDs is
                                // replaced with this card's servicemen.
                                demandDetailModel.demandType = DemandType.SEARCH

                                // Five screens are added one after another with the back stack,
                                // and DemandDetailFragment is added last.
                                NavigationHelper.addFragmentWithBackStack(fragmentManager!!, DemandSubServiceFragment.newInstance())
                                NavigationHelper.addFragmentWithBackStack(fragmentManager!!, DemandLocationFragment.newInstance())
                                NavigationHelper.addFragmentWithBackStack(fragmentManager!!, DemandNoteFragment.newInstance())
                                NavigationHelper.addFragmentWithBackStack(fragmentManager!!, DemandPhotoFragment.newInstance())
                                NavigationHelper.addFragmentWithBackStack(fragmentManager!!, DemandDetailFragment.newInstance())
                            }
                        })

                    }
                    // The model is destroyed before the detail is fetched, so no fields from an
                    // earlier flow are carried into the edit. The card id is kept for
                    // onCreateFinished, which sends the update once the model comes back marked
                    // SERVICEMAN_EDITED.
                    R.id.action_new_serviceman -> {
                        DemandDetailModel.newInstance.destroy()
                        editedDemandId = id

                        customerDemandCardController?.fetchDemandDetail(id, object : IDataListener<DemandCardDetail> {
                            override fun onDataLoaded(data: DemandCardDetail) {
                                val demandDetailModel = DemandDetailModel.newInstance

                                // EDIT marks the model as an edit of this card, not a new search.
                                demandDetailModel.demandType = DemandType.EDIT

                                demandDetailModel.demandNote = data.note
                                demandDetailModel.clearPhoto()
                                demandDetailModel.addPhoto(data.photos?.map { it.photoId }!!.toMutableList())

                                // The ids stand in both fields of SelectedService, since no name
                                // lookup is made on this path.
                                demandDetailModel.cat = SelectedService(data.mainCategoryId.toString(), data.mainCategoryId.toString())
                                demandDetailModel.subCat = SelectedService(data.subCategoryId.toString(), data.subCategoryId.toString())

                                // The ids are added without a clear, after the destroy() call
                                // above.
                                demandDetailModel.servicemanIDs.addAll(data.servicemans.map { it.servicemanId })

                                // The city and county ids fill both the name and id fields of
                                // UserLocation.
                                demandDetailModel.location = UserLocation(data.cityId.toString(), data.cityId, data.countyId.toString(), data.countyId)

                                // Only the serviceman choice screen is pushed. The update itself
                                // happens in onCreateFinished.
                                NavigationHelper.addFragmentWithBackStack(fragmentManager!!, DemandServicemanFragment.newInstance())

                            }
                        })
                    }
                    // Opens the rating dialog for this card.
                    R.id.action_serviceman_rate -> {
                        this@DemandListFragment.showRateServicemanDialog(id)
                    }
                    R.id.action_serviceman_new_demand -> {
                        // GUIDE is set before the lookup. If the card or its completedServiceman
                        // is missing, no profile opens, but the type stays GUIDE.
                        DemandDetailModel.newInstance.demandType = DemandType.GUIDE
                        val demandCard = complatedDemandCardList.firstOrNull { it.id == id }
                        demandCard?.completedServiceman?.let {
                            NavigationHelper.startCustomerServicemanProfileFragment(
                                fragmentManager!!,
                                it.servicemanId.toString(),
                                1, "-1", null, null, false, null
                            )
                        }
                    }
                }
                return true
            }
        })
        popup.show()
    }

    /**
     * Sets the centre title and hides the right text and the back arrow.
     */
    private fun configureToolbar() {
        requireView().findViewById<TextView>(R.id.tvCenteralText).text = "Taleplerim"
        requireView().findViewById<TextView>(R.id.tvRightText)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.GONE
    }


    /**
     * Adds the two tabs with Boolean tags, true for active and false for closed. onTabSelected
     * casts the tag with as Boolean, so every tab must carry a Boolean tag.
     */
    private fun operateTabLayout() {

        (requireView().findViewById<TabLayout>(R.id.tabRequests))?.addTab(
            requireView().findViewById<TabLayout>(R.id.tabRequests).newTab().setText("Mevcut Talepler").setTag(true)
        )

        (requireView().findViewById<TabLayout>(R.id.tabRequests))?.addTab(
            requireView().findViewById<TabLayout>(R.id.tabRequests).newTab().setText("Kapanan Talepler").setTag(false)
        )

        (requireView().findViewById<TabLayout>(R.id.tabRequests))?.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {

                // Shows only the RecyclerView for the selected tab and records the choice in
                // isTabActiveDemand.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    this@DemandListFragment.isTabActiveDemand = tab?.tag as Boolean

                    if (this@DemandListFragment.isTabActiveDemand) {
                        this@DemandListFragment.requireView().findViewById<RecyclerView>(R.id.rvActiveDemands).visibility = View.VISIBLE
                        this@DemandListFragment.requireView().findViewById<RecyclerView>(R.id.rvComplatedDemands).visibility = View.GONE
                    } else {
                        this@DemandListFragment.requireView().findViewById<RecyclerView>(R.id.rvActiveDemands).visibility = View.GONE
                        this@DemandListFragment.requireView().findViewById<RecyclerView>(R.id.rvComplatedDemands).visibility = View.VISIBLE
                    }

                    // Runs after the swap, so the message and empty container match the list now
                    // on screen.
                    checkEmpty()

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabReselected(tab: TabLayout.Tab?) {}

            }
        )

        // Only the closed tab is ever selected here. The active tab is left to onCreateFinished.
        if (isDoneRequests) {
            requireView().findViewById<TabLayout>(R.id.tabRequests).getTabAt(1)?.select()
        }
    }


    /**
     * Sets the empty text for the visible tab and shows the empty container only when that tab's
     * list has no cards.
     */
    private fun checkEmpty() {
        // A page can land after another screen replaced this one: there is no view to update then.
        if (view == null) return

        if (isTabActiveDemand) {
            requireView().findViewById<TextView>(R.id.emptyText)?.text = "Mevcut talebiniz bulunmamaktadır."
            if (activeDemandCardList.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.emptyContainer)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.emptyContainer)?.visibility = View.GONE
            }
        } else {
            requireView().findViewById<TextView>(R.id.emptyText)?.text = "Kapanan talebiniz bulunmamaktadır."
            if (complatedDemandCardList.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.emptyContainer)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.emptyContainer)?.visibility = View.GONE
            }
        }
    }


    /**
     * Registers this fragment as the click handler of the serviceman search frame, if the layout
     * has one.
     */
    override fun initListeners() {
        requireView().findViewById<FrameLayout?>(R.id.flServicemanSearch)?.setOnClickListener(this)
    }

    /**
     * Only the search frame id is handled. It asks CustomerMainPageActivity to open its nav
     * fragment 3, and any other id does nothing.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        when (id) {
            R.id.flServicemanSearch -> {
                (activity as CustomerMainPageActivity).openNavFragment(3)
            }
        }
    }

    /**
     * Opens the rating dialog and, on save, sends the score and comment for this card. On success
     * the dialog is dismissed. On failure a toast is shown and the dialog stays open for another
     * try. A score of 4 with isFirstRateUs set leads to the store prompt. A score of 3 reloads the
     * lists at once.
     */
    fun showRateServicemanDialog(id: String) {
        val dialog = DemandCardRateAndCommentDialog(parent!!, true)

        dialog.setOnDemandCardRateAndCommentListener(object : DemandCardRateAndCommentDialog.OnDemandCardRateAndCommentListener {

            override fun saveData(ratingScore: Int, comment: String) {

                this@DemandListFragment.customerDemandCardController?.demandCardRate(id, comment, ratingScore, object : IDataListener<Boolean> {
                    override fun onDataLoaded(data: Boolean) {
                        if (data) {
                            dialog.dismiss()
                            // Only scores above 3 lead to the store prompt, and only while
                            // isFirstRateUs is set. In that case the lists are reloaded from page 1
                            // when the prompt closes, not here, so the rated card shows its score.
                            if (ratingScore > 3 && AppcentApplication.clientPreferences.isFirstRateUs) {
                                this@DemandListFragment.showRateUsDialog()
                            } else {
                                clearAdapter()
                            }
                        } else {
                            customerDemandCardController?.showWarningToast(resources.getString(R.string.error_demand_card_rate))
                        }
                    }
                })
            }
        })

        dialog.show()
    }

    /**
     * Does nothing without a context. Otherwise it builds an InfoDialog with a rate button and a
     * later button.
     */
    fun showRateUsDialog() {
        if (context != null) {
            val rateUsDialog = InfoDialog.Builder(context!!)
            rateUsDialog.setTitle(context!!.resources.getString(R.string.rate_us_popup_title))
            rateUsDialog.setMessage(context!!.resources.getString(R.string.rate_us_popup_desc))
            rateUsDialog.setImage(R.mipmap.ic_launcher)
            rateUsDialog.setTitleGravity(Gravity.CENTER)
            rateUsDialog.setPositiveButtonText(context!!.resources.getString(R.string.rate_us), object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Only the rate button clears the flag. After choosing later, the next rating
                    // above 3 shows the prompt again.
                    AppcentApplication.clientPreferences.isFirstRateUs = false

                    // First tries the store app's market URI for this package.
                    val uri = Uri.parse("market://details?id=" + context?.packageName)
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        startActivity(goToMarket)
                    } catch (e: ActivityNotFoundException) {
                        startActivity(Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=${context?.packageName}")
                        )
                        )
                    }

                    rateUsDialog.dismiss()

                    // Both buttons reload the lists from page 1 after the dialog is dismissed.
                    clearAdapter()
                }
            })
            // Dismisses the dialog and reloads the lists without changing isFirstRateUs.
            rateUsDialog.setNegativeButtonText(context!!.resources.getString(R.string.later), object : View.OnClickListener {
                override fun onClick(view: View) {
                    rateUsDialog.dismiss()

                    clearAdapter()
                }
            })

            rateUsDialog.show()
        }
    }


}
