/*
 * Shows agreement texts from contractList as HTML in a WebView and records whether the user
 * agreed. onCreate maps agreementType to a contract name and calls showCurrentContract, which
 * finds the matching Contract and loads its content. onClick then either moves on to a second
 * contract or closes the dialog. isAccepted turns true only when Agree is pressed on the last
 * contract of the chain, and false on Reject. The progress methods pair a touch block on the host
 * activity with the shared AppcentApplication.progressDialog.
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
import kotlinx.android.synthetic.main.dialog_signup_agreement.*

class SignupAgreementDialog(
    var activity: Activity,
    context: Context,
    var agreementType: String,
    var contractList: List<Contract>
) : Dialog(context),
    View.OnClickListener {

    // Holds the last matched contract; if no name in contractList has matched yet, reading it
    // throws UninitializedPropertyAccessException.
    private lateinit var currentContract: Contract
    // Read both as this property and through isAccepted(), so the getter gets another JVM name.
    @get:JvmName("isAcceptedValue") var isAccepted: Boolean = false
        private set
    val mimeType = "text/html"
    val encoding = "UTF-8"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_signup_agreement)
        initListeners()

        wvAgreement.settings.javaScriptEnabled = true
        // The signup type picks the customer or serviceman contract from the stored client
        // preference; an agreementType that matches no branch loads nothing.
        if ("signupAgreement" == agreementType) {//show and listen signup agreement
            if (AppcentApplication.clientPreferences.isCustomer) {
                showCurrentContract(CUSTOMER_SIGNUP_AGREEMENT)
            } else {
                showCurrentContract(SERVICEMAN_SIGNUP_AGREEMENT)
            }
        } else if ("protectionOfPersonalData" == agreementType || "Aydınlatma_Metnini" == agreementType) {//show and listen protection of personal data agreement
            showCurrentContract(PERSONAL_DATA_AGREEMENT)
        } else if ("Rıza_Metnini" == agreementType) {//show and listen Explicit consent
            showCurrentContract(KVK_AGREEMENT)
        } else if ("from_splash_or_login" == agreementType) {//show the first contract of the list
            // Throws IndexOutOfBoundsException if contractList is empty.
            showCurrentContract(contractList[0].contractName)
        }
    }

    fun isAccepted(): Boolean {
        return isAccepted
    }

    // Must run after setContentView, because the synthetic view references are looked up in the
    // dialog's inflated layout.
    fun initListeners() {
        rlAgree.setOnClickListener(this)
        rlReject.setOnClickListener(this)
        ivClose.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rlAgree -> {
                // Two-step chain, e.g. "Aydınlatma_Metnini": the first Agree renames agreementType
                // to "protectionOfPersonalData2" and shows KVK_AGREEMENT. That new type matches no
                // branch, so the second Agree lands in the else and accepts. The renaming is what
                // keeps the chain from repeating.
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
            R.id.rlReject -> {
                isAccepted = false
                cancel()
            }
            // Close leaves isAccepted unchanged, so the caller sees the same result as before the
            // click.
            R.id.ivClose -> {
                cancel()
            }
            else -> {
            }
        }
    }

    fun showProgressBar() {
        // Blocks touches on the activity's window, not this dialog's. hideProgressBar clears
        // the flag.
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

    // Linear search by contractName, where the first match wins among duplicates. If none matches,
    // currentContract keeps its earlier value and that contract is loaded again.
    fun showCurrentContract(contractName: String) {
        for (contract in contractList) {
            if (contract.contractName == contractName) {
                currentContract = contract
                break
            }
        }

        html = currentContract.contractContent
        // Uses empty base and history URLs; the HTML is loaded as text/html in UTF-8, with
        // JavaScript enabled in onCreate.
        wvAgreement.loadDataWithBaseURL("", html, mimeType, encoding, "")
    }


    // Returns the id of the first contract, whichever one is being shown, and throws on an empty
    // list.
    fun getLatestContractId(): String? {
        return contractList[0].contractId
    }
}
