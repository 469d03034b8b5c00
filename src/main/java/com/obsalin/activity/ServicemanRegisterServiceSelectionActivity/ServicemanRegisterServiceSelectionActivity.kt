/*
 * Lets a registering serviceman pick service subcategories from an expandable category list. The
 * close button stores the picked ids in clientPreferences and then leaves. onCreateFinished sets
 * the header texts and builds the RecyclerView with an ExpandableCategoryAdapter. The activity
 * itself handles clicks on both buttons. The back button leaves without storing anything.
 */
package com.obsalin.activity.ServicemanRegisterServiceSelectionActivity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.adapter.serviceman.ExpandableCategoryAdapter

import es.dmoral.toasty.Toasty

class ServicemanRegisterServiceSelectionActivity : BaseActivity(), View.OnClickListener {

    /**
     * Nullable because it is only created in injectCategoryAdapter. onClick reads it with ?., so
     * it yields a null selection if it is missing.
     */
    private var expandableAdapter: ExpandableCategoryAdapter? = null
    private lateinit var layoutManager: LinearLayoutManager

    override fun getContentViewId(): Int {
        return R.layout.activity_serviceman_register_service_selection_new
    }

    override fun initListeners() {
        // With ?., no listener is attached when the layout has no llBackBtn. rlClose is looked up
        // without ?.
        findViewById<LinearLayout>(R.id.llBackBtn)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlClose).setOnClickListener(this)
    }

    override fun onCreateFinished(savedInstance: Bundle?) {
        findViewById<TextView>(R.id.llBackText)?.text = "Hizmet Bilgilerinin Özeti"
        findViewById<TextView>(R.id.tvTitleText)?.text = "Hizmet Kategorisi Seçimi"
        injectCategoryAdapter()
    }

    private fun injectCategoryAdapter() {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvService).layoutManager = layoutManager
        expandableAdapter = ExpandableCategoryAdapter(this, true)
        findViewById<RecyclerView>(R.id.rvService).adapter = expandableAdapter
        findViewById<RecyclerView>(R.id.rvService).scrollTo(0, 0)
        expandableAdapter?.setOnClickListener(object : ExpandableCategoryAdapter.OnClickListener {
            override fun onClick(beforePos: Int, pos: Int) {
                // The adapter reports the tapped position as pos, and an animated scroll brings
                // that row into view.
                findViewById<RecyclerView>(R.id.rvService).smoothScrollToPosition(pos)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llBackBtn -> {
                finish()
            }
            R.id.rlClose -> {
                val selectedCategories = expandableAdapter?.getSelectedSubCategoryIdList()
                // A null list (no adapter) and an empty list both count as no choice, so the error
                // toast shows and the screen stays open.
                if(!selectedCategories.isNullOrEmpty()) {
                    // The stored selection is removed before the new id list is written. The
                    // screen only closes after both calls.
                    AppcentApplication.clientPreferences.removeSelectedServices()
                    AppcentApplication.clientPreferences.setSelectedServices(selectedCategories!!)
                    finish()
                } else {
                    Toasty.error(this, "En az bir hizmet kategorisi seçmelisiniz.").show()
                }

            }
        }
    }

}
