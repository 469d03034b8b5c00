/*
 * Shows stores grouped by city. It reads a StoreResponse from the launching intent, puts its
 * stores into one StoreListItem per city code, sorts those items by code and binds them to a
 * vertical RecyclerView through NearCitiesAdapter. The close icon finishes the activity.
 */
package com.obsalin.activity.NearCitiesActivity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.adapter.NearCitiesAdapter
import com.obsalin.model.store.Store
import com.obsalin.model.store.StoreListItem
import com.obsalin.model.store.StoreResponse

import kotlinx.android.synthetic.main.activity_near_cities.*

class NearCitiesActivity : BaseActivity(), View.OnClickListener {

    var storeResponse: StoreResponse? = null
    private var koctasStoreController: NearCitiesController? = null
    private var categorizedStores: MutableList<StoreListItem> = ArrayList()


    override fun getContentViewId(): Int {
        return R.layout.activity_near_cities
    }


    override fun onCreateFinished(savedInstance: Bundle?) {
        // The key must match the one the caller used; if the extra is missing, storeResponse stays
        // null and the !! below throws.
        storeResponse = intent.getParcelableExtra("StoreResponse")
        // Reset before grouping, so a repeated call does not add stores to leftover items.
        categorizedStores = ArrayList()
        categorizeStores(storeResponse!!.stores)
    }


    override fun initListeners() {
        activity_near_places_ivClose?.setOnClickListener(this)
    }

    private fun categorizeStores(stores: List<Store>) {
        for (store in stores) addToList(store)
        // Sorting runs once all stores are grouped; for example, codes B, A, B give two items
        // ordered A then B, with B holding both of its stores.
        categorizedStores.sortBy { it.city.code }
        sendListStoreData(categorizedStores)
    }

    private fun addToList(store: Store) {
        // Linear scan over the existing groups: the first item with the same city code takes the
        // store, which keeps exactly one item per code.
        for (item in categorizedStores) {
            if (item.city.code == store.address.addressCity.code) {
                item.cityStores.add(store)
                return
            }
        }
        val list: MutableList<Store> = ArrayList()
        list.add(store)
        // A new group takes the store's own address city, so later stores match it through that
        // city's code.
        categorizedStores.add(StoreListItem(store.address.addressCity, list))
    }

    fun sendListStoreData(storeList: List<StoreListItem>) {

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        rlvNearPlaces?.layoutManager = layoutManager

        val adapter = NearCitiesAdapter(this, storeList)
        rlvNearPlaces?.adapter = adapter
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.activity_near_places_ivClose -> {
                finish()
            }
        }
    }

}
