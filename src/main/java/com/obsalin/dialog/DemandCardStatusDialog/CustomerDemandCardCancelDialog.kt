/*
 * Shows a centered, dimmed cancel dialog that loads cancellation reasons over REST, lists them in
 * a RecyclerView, and passes the chosen reason IDs and an optional free-text reason to a
 * registered listener. onCreate sizes the window, starts the fetch and wires both buttons. The
 * adapter exists only after the fetch succeeds, so pressing Save before that is treated as no
 * selection. The adapter's boolean callback shows or hides the other-reason field, and Save
 * requires that field to be non-blank while it is visible.
 */
package com.obsalin.dialog.DemandCardStatusDialog

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.recyclerview.widget.LinearLayoutManager

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.adapter.ReasonChoiceAdapter
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.ActionReasonCategory
import com.obsalin.model.ActionReasonChoice
import com.obsalin.utils.IDataListener
import com.obsalin.utils.InputValidator

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.dialog_customer_demand_card_cancel.*

/**
 * Usta ilan iptal dialog'u
 * @property isCustomer Müşteri mi kontrol
 */
class CustomerDemandCardCancelDialog(context: Context, var isCustomer : Boolean = true) : Dialog(context), View.OnClickListener {

    // Stays null unless setOnDemandCancelListener is called, in which case a valid Save does
    // nothing; Save never dismisses the dialog itself.
    private var onDemandCancelListener: OnDemandCancelListener? = null
    private var reasonChoiceAdapter : ReasonChoiceAdapter?= null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.dialog_customer_demand_card_cancel)

        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val windowParams = window?.attributes
        // Fraction of the display width, e.g. a 1080 px wide display gives a 918 px dialog.
        val dimPercent = 0.85
        setDialogWindowWidth(dimPercent)

        windowParams?.dimAmount = 0.7f
        window?.attributes = windowParams

        // The request is asynchronous, so reasonChoiceAdapter stays null until onSuccess finds a
        // matching category.
        fetchCancelReasonList()
        initListeners()
        InputValidator.setHintItalicOnFocus(tilOtherReason, context)

    }

    private fun setDialogWindowWidth(widthPercentage: Double) {
        val size = Point()
        if (window != null) {
            // Width is the display's x size times the fraction, truncated by toInt(), e.g. 1080 *
            // 0.85 = 918.0 becomes 918.
            window!!.windowManager.defaultDisplay.getSize(size)
            val width = size.x
            window!!.setLayout((width * widthPercentage).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            window!!.setGravity(Gravity.CENTER)
        }
    }

    fun initListeners(){
        tvSave.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
    }

    override fun onClick(view : View?) {
        when (view?.id){
            R.id.tvSave -> {
                // Null before the reasons arrive; isNullOrEmpty treats that the same as an empty
                // selection.
                val reasonIdList = reasonChoiceAdapter?.reasonIdList
                if(!reasonIdList.isNullOrEmpty()){
                    // The free-text check applies only while the adapter has made the field
                    // visible.
                    if(tilOtherReason.visibility == View.VISIBLE){
                        if(etOtherReason.text.toString().isBlank()){
                            Toasty.warning(context, "Lütfen diğer iptal nedeninizi belirtiniz.").show()
                            return
                        }
                    }

                    // The field's text is sent even when the field is hidden, so it may be empty.
                    onDemandCancelListener?.cancel(
                            DemandCardCancelModel(reasonIdList,
                            etOtherReason.text.toString())
                    )
                }else{
                    Toasty.warning(context, "Lütfen en az 1 iptal sebebi seçiniz.").show()
                }
            }
            R.id.tvCancel -> {
                dismiss()
            }
        }
    }

    /**
     * İptal sebepleri listesini getiren istek
     */
    private fun fetchCancelReasonList(){
        val requestParams = HashMap<String, String>()
        requestParams["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        RestControllerFactory.getApplicationFactory()
                .getActionReasonChoices(requestParams)
                .enqueue(object : AppcentCallBack<List<ActionReasonCategory>>(){

                    // Repeats the whole request, reading the access token again.
                    override fun onRefreshCall() {
                        fetchCancelReasonList()
                    }

                    // The first category whose id matches the role (1 for customers, 2 otherwise)
                    // fills the list, and the inline forEach's return leaves onSuccess. If no
                    // category matches, the list stays empty.
                    override fun onSuccess(response: List<ActionReasonCategory>) {
                        response.forEach {
                            if (isCustomer) {
                                if (it.id == 1) {
                                    injectListToAdapter(it.actionReasonChoices)
                                    return
                                }
                            }else{
                                if (it.id == 2) {
                                    injectListToAdapter(it.actionReasonChoices)
                                    return
                                }
                            }
                        }
                    }
                })

    }

    /**
     * Gelen listeyi reasonChoiceAdapter toplaması
     * @param reasonList Listelenilmek istenen iptal sebepleri listesi
     */
    private fun injectListToAdapter(reasonList : List<ActionReasonChoice>){
        // A new layout manager and adapter replace any earlier ones each time a list is injected.
        rvCancel.layoutManager =  LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        reasonChoiceAdapter = ReasonChoiceAdapter(context, reasonList, object: IDataListener<Boolean>{
            // True shows the other-reason input, and false hides it without clearing its text.
            override fun onDataLoaded(data: Boolean) {
                if (data) {
                    tilOtherReason.visibility = View.VISIBLE
                }else{
                    tilOtherReason.visibility = View.GONE
                }
            }

        })
        rvCancel.adapter = reasonChoiceAdapter
    }

    // Call this before the user presses Save, or the selection is dropped.
    fun setOnDemandCancelListener(demandCancelListener: OnDemandCancelListener) {
        this.onDemandCancelListener = demandCancelListener
    }

    interface OnDemandCancelListener {
        fun cancel(demandCardCancelModel: DemandCardCancelModel)
    }

}
