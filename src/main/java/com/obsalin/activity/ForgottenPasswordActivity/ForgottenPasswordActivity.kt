/*
 * Lets a user request a temporary password code by phone number. It reads from the launching
 * intent whether the user is a customer and a prefilled number. On the send button it validates
 * the number and asks ForgottenPasswordController to call either the customer or the serviceman
 * endpoint. When the controller reports success, it opens the temporary-code screen with the same
 * number and user type.
 */
package com.obsalin.activity.ForgottenPasswordActivity

import android.os.Bundle
import android.view.View
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.helper.NavigationHelper
import com.obsalin.utils.IDataListener
import com.obsalin.utils.InputValidator
import com.obsalin.utils.extension.phoneFormat
import kotlinx.android.synthetic.main.activity_forgotten_password.*

class ForgottenPasswordActivity : BaseActivity(), View.OnClickListener {

    private var isCustomer = false
    private val forgotPasswordController = ForgottenPasswordController(this)
    private var phoneNumber = ""

    override fun getContentViewId(): Int {
        return R.layout.activity_forgotten_password
    }

    override fun onCreateFinished(savedInstance: Bundle?) {
        // Missing extras fall back to a non-customer user and an empty phone field.
        isCustomer = intent.getBooleanExtra("isCustomer", false)
        phoneNumber = intent.getStringExtra("phoneNumber") ?: ""
        etPhone.phoneFormat()
        etPhone.setText(phoneNumber)
    }

    override fun initListeners() {
        llBack.setOnClickListener(this)
        rlSendTemporaryCode?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llBack -> {
                finish()
            }
            R.id.rlSendTemporaryCode -> {
                sendPhoneInfoToServer()
            }
        }
    }

    private fun sendPhoneInfoToServer() {
        // The formatted text is stripped back to a plain number before validation, and that plain
        // number is what both endpoints and the next screen receive.
        val phoneText = InputValidator.unformatPhoneNumber(etPhone.text.toString())
        if (InputValidator.isCellPhoneNumberValid(phoneText)) {
            if (isCustomer) {
                forgotPasswordController.getForgottenPasswordCustomer(phoneText, object : IDataListener<Boolean> {
                    override fun onDataLoaded(data: Boolean) {
                        if (data)
                            NavigationHelper.startTemporaryCodeActivity(this@ForgottenPasswordActivity, phoneText, isCustomer)
                    }
                })
            } else {
                forgotPasswordController.getForgottenPasswordServiceman(phoneText, object : IDataListener<Boolean> {
                    override fun onDataLoaded(data: Boolean) {
                        if (data)
                            NavigationHelper.startTemporaryCodeActivity(this@ForgottenPasswordActivity, phoneText, isCustomer)
                    }
                })
            }
        } else {
            // An invalid number sends no request; the controller only shows a failure toast.
            forgotPasswordController.showFailToast("Telefon numaranızı kontrol ediniz.")
        }
    }

}
