/*
 * Shows either the customer's favorite servicemen or the blocked servicemen, depending on the
 * boolean "isFav" argument, and lets the user remove entries from that list. onCreateFinished
 * builds CustomerFavoritesController and loads the list. Each load result goes through
 * injectAdapter, which builds a fresh FavAndBlockAdapter and wires its callbacks into
 * selectedServicemanList. The right toolbar label doubles as the edit-mode state that onClick
 * reads. removeFavBlock confirms with a dialog: favorites are hidden first and deleted only after
 * the snackbar completes, while blocks are deleted at once and the list is then reloaded.
 */
package com.obsalin.fragment.customer.profile.CustomerFavAndBlockFragment

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandType
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.FavBlockResponse
import com.obsalin.model.FavBlockResultItem
import com.obsalin.utils.IDataListener
import com.obsalin.utils.SnackListener
import com.obsalin.utils.snackBar

class CustomerFavBlockFragment : BaseFragment() {
    /**
     * Rows from the latest load. It is cleared and refilled rather than replaced, and it stays
     * unchanged while favorites are temporarily hidden during a removal.
     */
    var mDataList: MutableList<FavBlockResultItem> = ArrayList()
    var favBlockAdapter: FavAndBlockAdapter? = null
    /**
     * Assigned only in onCreateFinished, so calling getFavorites, getBlocks or removeFavBlock
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var customerFavoritesController: CustomerFavoritesController
    /**
     * Items ticked in edit mode, or the single row whose remove button was pressed. add does not
     * check for duplicates, and remove drops only the first equal item.
     */
    val selectedServicemanList: MutableList<FavBlockResultItem> = ArrayList()
    /**
     * Chooses which list is loaded, the toolbar texts, the adapter variant and the removal branch.
     */
    var isFav: Boolean = false

    override fun onCreateFinished() {

        (activity as? CustomerMainPageActivity)!!.setBottomNavigationBar(false)

        customerFavoritesController = CustomerFavoritesController(parent!!)
        // The shared demand model is set to FAV in both the favorite and the blocked mode.
        DemandDetailModel.newInstance.demandType = DemandType.FAV

        // arguments must be present. If "isFav" is missing, getBoolean returns false and the
        // blocked list is shown.
        arguments!!.let {
            isFav = it.getBoolean("isFav")
            if (isFav) {
                requireView().findViewById<TextView>(R.id.tvCenteralText)?.text = "Favori Ustalarım"
                getFavorites()
                requireView().findViewById<TextView>(R.id.tvRemoveFavBlock)?.text =
                    "FAVORİLERİMDEN ÇIKAR"

            } else {
                requireView().findViewById<TextView>(R.id.tvCenteralText)?.text =
                    "Engellenen Ustalar"
                getBlocks()
                requireView().findViewById<TextView>(R.id.tvRemoveFavBlock)?.text = "ENGELİ KALDIR"

            }
        }


        // The edit toggle starts hidden; injectAdapter shows it only when the loaded list is
        // non-empty.
        requireView().findViewById<TextView>(R.id.tvRightText)?.setTextColor(Color.parseColor("#7db6e3"))
        requireView().findViewById<TextView>(R.id.tvRightText)?.text = "Düzenle"
        requireView().findViewById<TextView>(R.id.tvRightText)?.visibility = View.GONE

        requireView().findViewById<EditText>(R.id.etToolbarSearch)
            ?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                // Typing "ab" (length 2) clears the filter and shows every row, while "abc"
                // filters. Before the first load, favBlockAdapter is null and nothing is filtered.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Filter only after more than two characters, otherwise show everything
                    if (s.length > 2) {
                        favBlockAdapter?.filter?.filter(s)
                    } else {
                        favBlockAdapter?.filter?.filter("")
                    }
                }

            })
    }

    /**
     * Every result replaces the adapter through injectAdapter, so this also serves as the reload
     * after a removal.
     */
    fun getFavorites() {
        customerFavoritesController.getFavorites(object : IDataListener<FavBlockResponse> {
            override fun onDataLoaded(data: FavBlockResponse) {
                injectAdapter(data)
            }
        })
    }

    fun getBlocks() {
        customerFavoritesController.getBlocks(object : IDataListener<FavBlockResponse> {
            override fun onDataLoaded(data: FavBlockResponse) {
                injectAdapter(data)
            }
        })
    }

    /**
     * Runs on each load. It installs a new layout manager and a new adapter with a new listener,
     * so any filter or selection held by the previous adapter is dropped.
     */
    private fun injectAdapter(data: FavBlockResponse) {
        if (data.servicemans.size > 0) {
            requireView().findViewById<TextView>(R.id.tvRightText)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvRightText)?.visibility = View.GONE
        }

        val mLayoutManager = LinearLayoutManager(parent, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvFavBlockServiceman)?.layoutManager =
            mLayoutManager

        // If parent is null, no adapter is built, and the later setData and listener calls are
        // skipped through the safe calls.
        favBlockAdapter = parent?.let {
            FavAndBlockAdapter(context!!, isFav)
        }

        requireView().findViewById<RecyclerView>(R.id.rvFavBlockServiceman)?.adapter =
            favBlockAdapter
        mDataList.clear()
        mDataList.addAll(data.servicemans)
        favBlockAdapter?.setData(mDataList)

        favBlockAdapter?.setOnClickListener(object : FavAndBlockAdapter.OnClickListener {
            override fun onItemClick(item: FavBlockResultItem) {

                // Opens the serviceman's profile with the row id as a string. The remaining
                // arguments are fixed values.
                NavigationHelper.startCustomerServicemanProfileFragment(
                    fragmentManager!!,
                    item.id.toString(),
                    2,
                    "-1",
                    null,
                    null,
                    false,
                    null
                )
            }

            // The adapter receives the result of add, which for this ArrayList is true.
            // checkButton then updates the remove button's opacity.
            override fun onItemCheckedClick(item: FavBlockResultItem): Boolean {

                val cheked = selectedServicemanList.add(item)
                checkButton()
                return cheked
            }

            // Returns false when the item was not in the selection. The button opacity is
            // refreshed either way.
            override fun onItemUnCheckedClick(item: FavBlockResultItem): Boolean {

                val unChecked = selectedServicemanList.remove(item)
                checkButton()
                return unChecked
            }

            // The row's own remove button confirms this row alone, whatever an earlier dialog
            // left in the selection.
            override fun onItemRemoveClick(item: FavBlockResultItem) {
                selectedServicemanList.clear()
                selectedServicemanList.add(item)
                removeFavBlock()
            }
        })
    }

    /**
     * Changes opacity only and does not disable the button; removeFavBlock itself ignores an empty
     * selection.
     */
    private fun checkButton() {
        if (selectedServicemanList.size > 0) {
            requireView().findViewById<TextView>(R.id.tvRemoveFavBlock)?.alpha = 1f
        } else {
            requireView().findViewById<TextView>(R.id.tvRemoveFavBlock)?.alpha = 0.5f
        }
    }

    override fun getViewId() = R.layout.fragment_customer_fav_block

    override fun initListeners() {
        // Both views route to onClick below.
        requireView().findViewById<TextView>(R.id.tvRightText).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llRemoveFavBlock).setOnClickListener(this)
    }

    /**
     * editMode and cancelMode toggle the bottom bar and set the label text that onClick compares
     * to decide the current mode.
     */
    private fun editMode() {
        requireView().findViewById<LinearLayout>(R.id.llBottomBar).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvRightText)?.text = "Vazgeç"
    }

    fun cancelMode() {
        requireView().findViewById<LinearLayout>(R.id.llBottomBar).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvRightText)?.text = "Düzenle"
    }

    /**
     * v!! throws if called with a null view.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tvRightText -> {
                // The selection and every row's isSelected flag are reset on both entering and
                // leaving edit mode. For example, with the label at "Düzenle", edit mode opens
                // with the remove button at 0.5 alpha because nothing is selected yet.
                selectedServicemanList.clear()
                mDataList.forEach { it.isSelected = false }
                if (requireView().findViewById<TextView>(R.id.tvRightText)?.text == "Düzenle") {
                    favBlockAdapter?.setEditMode(true)
                    editMode()
                    checkButton()
                } else if (requireView().findViewById<TextView>(R.id.tvRightText)?.text == "Vazgeç") {
                    favBlockAdapter?.setEditMode(false)
                    cancelMode()
                }
            }

            R.id.llRemoveFavBlock -> {
                removeFavBlock()
            }
        }
    }

    /**
     * Does nothing when the selection is empty. Otherwise it asks for confirmation, and onCancel
     * leaves the selection and view as they were.
     */
    private fun removeFavBlock() {
        if (selectedServicemanList.isNotEmpty()) {
            if (isFav) {
                StatusCustomDialog(
                    parent!!,
                    R.drawable.ic_popup_warning,
                    "Favori listenizi değiştirmek üzeresiniz",
                    "Seçili ustaları favori listenizden çıkarmak istediğinize emin misiniz?",
                    "EVET",
                    "VAZGEÇ",
                    object : StatusCustomDialog.OnActionListener {
                        // Example: with mDataList A, B, C and B selected, the adapter shows A and
                        // C while mDataList still holds all three. Removal matches by equality.
                        override fun onDone() {
                            // Show the list without the selected items until the snackbar completes
                            val temp: MutableList<FavBlockResultItem> = ArrayList()
                            temp.addAll(mDataList)
                            selectedServicemanList.forEach { serviceman ->
                                temp.remove(serviceman)
                            }
                            favBlockAdapter?.setData(temp)
                            val selectedIds = selectedServicemanList.map { it.id }
                            // Edit mode is left before the snackbar appears, but the selection is
                            // kept until the snackbar result handles it.
                            cancelMode()
                            snackBar(
                                this@CustomerFavBlockFragment,
                                requireView(), R.drawable.ic_storage_box,
                                "Favori usta listeniz güncellendi.",
                                object : SnackListener {
                                    // The ids were taken when the dialog was confirmed, so later
                                    // changes to the selection do not affect them. Only flag
                                    // true sends the delete; otherwise the reload restores the
                                    // hidden rows.
                                    override fun onComplate(flag: Boolean) {
                                        if (flag) {
                                            customerFavoritesController.deleteFromFavorites(
                                                selectedIds,
                                                object :
                                                    IDataListener<Boolean> {
                                                    override fun onDataLoaded(data: Boolean) {
                                                        // Both outcomes clear the selection and reload
                                                        // favorites. Only success also turns off the
                                                        // adapter's edit mode.
                                                        if (data) {
                                                            selectedServicemanList.clear()
                                                            favBlockAdapter?.setEditMode(false)
                                                            getFavorites()
                                                        } else {
                                                            selectedServicemanList.clear()
                                                            getFavorites()
                                                        }
                                                    }
                                                })
                                        } else {
                                            selectedServicemanList.clear()
                                            getFavorites()
                                        }
                                    }
                                })
                        }

                        override fun onCancel() {

                        }
                    }).apply {
                    setCancelable(false)
                    show()
                }
            } else {
                StatusCustomDialog(
                    parent!!,
                    R.drawable.ic_popup_question,
                    "Engellenen usta listenizi değiştirmek üzeresiniz",
                    "Seçili ustaları engellenen listesinden çıkarmak istediğinize emin misiniz?",
                    "EVET",
                    "VAZGEÇ",
                    object : StatusCustomDialog.OnActionListener {
                        override fun onDone() {
                            // Unlike favorites, the delete is sent as soon as the user confirms,
                            // using ids mapped at that moment.
                            customerFavoritesController.deleteBlockFromServiceman(
                                selectedServicemanList.map { it.id },
                                object :
                                    IDataListener<Boolean> {
                                    override fun onDataLoaded(data: Boolean) {
                                        // On false nothing happens, so the selection, the bottom
                                        // bar and edit mode stay as they were.
                                        if (data) {
                                            selectedServicemanList.clear()
                                            favBlockAdapter?.setEditMode(false)
                                            cancelMode()
                                            getBlocks()
                                            // The success dialog opens right after the reload is
                                            // requested. Its buttons only close it.
                                            StatusCustomDialog(
                                                parent!!,
                                                R.drawable.popup_success,
                                                "Engellenen usta listeniz güncellendi",
                                                null,
                                                "Tamam",
                                                null,
                                                object : StatusCustomDialog.OnActionListener {
                                                    override fun onDone() {

                                                    }

                                                    override fun onCancel() {

                                                    }
                                                }).apply {
                                                setCancelable(false)
                                                show()
                                            }
                                        }
                                    }
                                })
                        }

                        override fun onCancel() {

                        }
                    }).apply {
                    setCancelable(false)
                    show()
                }
            }
        }
    }

}
