/*
 * Full-screen, light-themed dialog that shows agreement texts from contractList as HTML in a
 * WebView and titles them with the contract name. onCreate maps agreementType to a contract name,
 * using the isCustomer constructor flag for signup. showCurrentContract then finds and loads that
 * contract, and onClick either moves on to a second contract or accepts and cancels. With no
 * reject button, isAccepted only ever moves from false to true. The progress methods pair a touch
 * block on the host activity with AppcentApplication.progressDialog.
 */
package com.obsalin.dialog.SignupAgreementDialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.model.Contract
import com.obsalin.utils.Constant.Companion.CUSTOMER_SIGNUP_AGREEMENT
import com.obsalin.utils.Constant.Companion.KVK_AGREEMENT
import com.obsalin.utils.Constant.Companion.PERSONAL_DATA_AGREEMENT
import com.obsalin.utils.Constant.Companion.SERVICEMAN_SIGNUP_AGREEMENT
import kotlinx.android.synthetic.main.activity_signup_agreement.*

class SignupAgreementDialog2(
    var activity: Activity,
    context: Context,
    var agreementType: String,
    var contractList: List<Contract>,
    var isCustomer: Boolean
) : Dialog(context, android.R.style.Theme_Light),
    View.OnClickListener {

    // Last matched contract; reading it before any name has matched throws
    // UninitializedPropertyAccessException.
    private lateinit var currentContract: Contract
    // Read both as this property and through isAccepted(), so the getter gets another JVM name.
    @get:JvmName("isAcceptedValue") var isAccepted: Boolean = false
        private set
    val mimeType = "text/html"
    val encoding = "UTF-8"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_signup_agreement)
        initListeners()

        wvAgreement.settings.javaScriptEnabled = true
        // An agreementType matching no branch loads nothing and leaves the title unset.
        if ("signupAgreement" == agreementType) {//show and listen signup agreement
            if (isCustomer) {
                showCurrentContract(CUSTOMER_SIGNUP_AGREEMENT)
            } else {
                showCurrentContract(SERVICEMAN_SIGNUP_AGREEMENT)
            }
        } else if ("protectionOfPersonalData" == agreementType || "Aydınlatma_Metnini" == agreementType) {//show and listen protection of personal data agreement
            showCurrentContract(PERSONAL_DATA_AGREEMENT)
        } else if ("Rıza_Metnini" == agreementType) {//show and listen Explicit consent
            showCurrentContract(KVK_AGREEMENT)
        } else if ("from_splash_or_login" == agreementType) {//show the first contract of the list
            // contractList must be non-empty here, or the indexing throws.
            showCurrentContract(contractList[0].contractName)
        }
    }

    fun isAccepted(): Boolean {
        return isAccepted
    }

    // Only Agree and Close get listeners, so onClick handles just those two ids.
    fun initListeners() {
        rlAgree.setOnClickListener(this)
        ivClose.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rlAgree -> {
                // The first Agree switches agreementType to "protectionOfPersonalData2" and shows
                // KVK_AGREEMENT. Because that type matches no branch, the next Agree accepts.
                if ("protectionOfPersonalData" == agreementType || "Aydınlatma_Metnini" == agreementType) {//protection of personal data agreement accepted. now listen explicit consent
                    agreementType = "protectionOfPersonalData2"
                    showCurrentContract(KVK_AGREEMENT)
                } else if ("Rıza_Metnini" == agreementType) {//explicit consent agreement accepted. now listen personal data agreement
                    agreementType = "consentText2"
                    showCurrentContract(PERSONAL_DATA_AGREEMENT)
                } else {//if all agreements are accepted then take the accept
                    isAccepted = true
                    cancel()
                }
            }
            // Closing cancels without touching isAccepted, so it stays false unless Agree has
            // finished the chain.
            R.id.ivClose -> {
                cancel()
            }
            else -> {
            }
        }
    }

    fun showProgressBar() {
        // Blocks touches on the activity's window. hideProgressBar clears the flag.
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        AppcentApplication.progressDialog.showProgress(context)
    }

    fun hideProgressBar() {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        AppcentApplication.progressDialog.hideProgress()
    }

    var html: String? = ""

    // The first name match wins. With no match, currentContract keeps its previous value while
    // tvTitle still shows the requested name.
    fun showCurrentContract(contractName: String) {
        for (contract in contractList) {
            if (contract.contractName == contractName) {
                currentContract = contract
                break
            }
        }
        tvTitle.text = contractName
        html = currentContract.contractContent
        // Uses empty base and history URLs, and the content is loaded as UTF-8 HTML.
        wvAgreement.loadDataWithBaseURL("", html, mimeType, encoding, "")
    }
}
