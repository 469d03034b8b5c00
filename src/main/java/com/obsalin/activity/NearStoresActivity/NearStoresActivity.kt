/*
 * Shows the stores of one city at a time. It reads StoresDataTransfer and a starting position from
 * the intent, fills a city spinner with NearStoresAdapter, and rebuilds the expandable list with
 * the selected city's stores on each spinner selection. The close icon finishes the activity.
 */
package com.obsalin.activity.NearStoresActivity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.adapter.ExpandableStoreListAdapter
import com.obsalin.adapter.NearStoresAdapter
import com.obsalin.model.store.StoresDataTransfer

import kotlinx.android.synthetic.main.activity_near_stores.*

class NearStoresActivity : BaseActivity(), View.OnClickListener {

    private var storesData: StoresDataTransfer? = null
    private var selectedItemPosition: Int? = null
    private var spListener: Spinner? = null
    private var isFirstOpen: Boolean = true


    override fun getContentViewId(): Int {
        return R.layout.activity_near_stores
    }

    override fun onCreateFinished(savedInstance: Bundle?) {
        storesData = intent.getParcelableExtra("storeList")
        // Falls back to 0, the first city, when the caller passes no position.
        selectedItemPosition = intent.getIntExtra("selectedItemPosition", 0)

    }


    // storesData must already be read from the intent when this runs, or the !! below throws.
    override fun initListeners() {

        activity_near_stores_ivClose?.setOnClickListener(this)

        spListener = activity_near_stores_ddlCity
        val adapter = NearStoresAdapter(this@NearStoresActivity, storesData!!)
        spListener?.adapter = adapter
        spListener?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            // position indexes storeListItem directly, so the spinner's items must follow the same
            // order as that list.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val adapter =
                    ExpandableStoreListAdapter(
                        this@NearStoresActivity,
                        storesData!!.storeListItem[position].cityStores
                    )
                // Each selection builds a new adapter, which replaces the previous city's list.
                elvNearStores?.setAdapter(adapter)
            }

        }

        // Set after the listener is attached, so the listener fills the list for the starting
        // city; the position must be within the spinner's item count.
        spListener?.setSelection(selectedItemPosition!!)


    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.activity_near_stores_ivClose -> {
                finish()
            }
        }
    }

}
