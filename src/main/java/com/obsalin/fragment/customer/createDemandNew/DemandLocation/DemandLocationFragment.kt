/*
 * Shows the location step of the demand flow. It hides the bottom navigation, sets the toolbar to
 * step 1 with the chosen subcategory, and pre-fills the location picker for guide demands. The
 * next button checks the picked location, stores it in DemandDetailModel and pushes
 * DemandNoteFragment. Back pops the back stack, and close asks the activity to open nav fragment
 * 3.
 */
package com.obsalin.fragment.customer.createDemandNew.DemandLocation

import android.view.View
import android.widget.RelativeLayout

import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandNote.DemandNoteFragment
import com.obsalin.fragment.customer.createDemandNew.DemandType
import com.obsalin.helper.NavigationHelper
import com.obsalin.view.DemandToolBar.DemandToolbar
import com.obsalin.view.LocationSelectedView.LocationSelectedView

import es.dmoral.toasty.Toasty

import kotlin.jvm.JvmStatic

class DemandLocationFragment : BaseFragment() {

    private var demandDetailModel: DemandDetailModel = DemandDetailModel.getNewInstance()

    override fun onCreateFinished() {
        (activity as? CustomerMainPageActivity)!!.setBottomNavigationBar(false)
        // The model is fetched again at creation, so the toolbar and picker use the value returned
        // now rather than the one taken when the field was initialised.
        demandDetailModel = DemandDetailModel.getNewInstance()
        configureToolbar()
        configureUI()
    }

    private fun configureUI() {

        // Only a GUIDE demand that already has a stored location pre-fills the picker. For any
        // other case the picker is left as it is.
        if(demandDetailModel.demandType == DemandType.GUIDE){
            if(demandDetailModel.location != null){
                view!!.findViewById<LocationSelectedView>(R.id.ccsSpinner)?.currentLocation = demandDetailModel.location!!
            }
        }

    }

    private fun configureToolbar() {
        view!!.findViewById<DemandToolbar>(R.id.demandToolbar)?.setTitle("KONUM")
        // The back label shows the title of the subcategory held in the model.
        view!!.findViewById<DemandToolbar>(R.id.demandToolbar)?.setBackText("Kategori | ${demandDetailModel.subCat?.title}")
        view!!.findViewById<DemandToolbar>(R.id.demandToolbar)?.setBackListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragmentManager?.popBackStack()
            }
        })
        view!!.findViewById<DemandToolbar>(R.id.demandToolbar)?.setCloseListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as? CustomerMainPageActivity)!!.openNavFragment(3)
            }
        })
        view!!.findViewById<DemandToolbar>(R.id.demandToolbar)?.setStep(1)
    }

    override fun getViewId(): Int {
        return R.layout.fragment_demand_location
    }

    override fun initListeners() {
        // rlNext is the only view this fragment routes to onClick.
        view!!.findViewById<RelativeLayout>(R.id.rlNext)?.setOnClickListener(this)
    }

    override fun onClick(clickedView: View?) {
        when(clickedView?.id){
            R.id.rlNext -> {
                val locationModel = view!!.findViewById<LocationSelectedView>(R.id.ccsSpinner).currentLocation
                // A null location, or one whose countyId is "-1", counts as not chosen. In that
                // case the info toast is shown and no navigation happens.
                if(view!!.findViewById<LocationSelectedView>(R.id.ccsSpinner).currentLocation != null && view!!.findViewById<LocationSelectedView>(R.id.ccsSpinner).currentLocation!!.countyId != "-1"){
                    // The location read before the check is stored on the model.
                    // DemandNoteFragment is then added with a back-stack entry, so pressing back
                    // returns to this step.
                    DemandDetailModel.getNewInstance().location = locationModel
                    NavigationHelper.addFragmentWithBackStack(fragmentManager!!,DemandNoteFragment.newInstance())
                }else{
                    Toasty.info(parent!!,"Lütfen hizmet almak istediğiniz konumu seçiniz.").show()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = DemandLocationFragment()
    }
}
