/*
 * Collects a new password after OTP verification and submits it for either a customer or a
 * serviceman account. The role flag, phone number and OTP are read from intent extras in
 * onCreateFinished. A text watcher re-runs checkPassword on every edit, which updates the length
 * indicator and the isPasswordOk flag. Tapping the create button submits only while that flag is
 * true, through the controller, whose success callback hands off to the matching LoginHelper
 * login. A separate button toggles password visibility and swaps its icon to match.
 */
package com.obsalin.activity.CreateNewPasswordActivity

import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View

import androidx.core.content.ContextCompat

import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.helper.LoginHelper
import com.obsalin.utils.IDataListener
import com.obsalin.utils.InputValidator

import kotlinx.android.synthetic.main.activity_create_new_password.*

class CreateNewPasswordActivity : BaseActivity(), View.OnClickListener {
    // Receives this activity as its Context at construction, before onCreate has run.
    var createNewPasswordController = CreateNewPasswordController(this)
    // Holds the last checkPassword result and starts false, so the submit button does nothing
    // until the field first reaches 8 characters.
    private var isPasswordOk = false
    // These three are filled from the intent and passed unchanged to the controller.
    private var isCustomer: Boolean = false
    private var phoneNumber: String = ""
    private var otp: String = ""

    override fun onCreateFinished(savedInstance: Bundle?) {
        initListeners()

        // Missing extras fall back to false, which selects the serviceman path, and to empty
        // strings, which are sent as they are.
        isCustomer = intent.getBooleanExtra("isCustomer", false)
        phoneNumber = intent.getStringExtra("phoneNumber") ?: ""
        otp = intent.getStringExtra("otp") ?: ""

        // Starts masked; the show-password branch of onClick later tests whether this method is
        // null to choose its icon.
        etPassword.transformationMethod = PasswordTransformationMethod()

        etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Runs on every change, including deletions, so the flag drops back to false when
                // the text shrinks below 8 characters.
                checkPassword()
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    // Marks the length rule as met (tinted icon, struck-through hint) once the password has 8+ characters
    private fun checkPassword()
    {
        if(etPassword.text.toString().length >= 8)
        {
            // Resets any previous filter before tinting with the valid colour in MULTIPLY mode.
            ivPasswordValidationCharacterCount.clearColorFilter();
            ivPasswordValidationCharacterCount.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.valid
                ), PorterDuff.Mode.MULTIPLY
            )
            // OR adds only the strike-through bit and keeps the other paint flags, so typing the
            // 8th character strikes the hint through.
            tvPasswordValidationCharacterCount.paintFlags = tvPasswordValidationCharacterCount.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            isPasswordOk = true
        }
        else
        {
            ivPasswordValidationCharacterCount.clearColorFilter();
            ivPasswordValidationCharacterCount.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.not_valid
                ), PorterDuff.Mode.MULTIPLY
            )
            // AND with the inverted bit clears only strike-through, so going from 8 back to 7
            // characters restores the plain hint.
            tvPasswordValidationCharacterCount.paintFlags = tvPasswordValidationCharacterCount.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            isPasswordOk = false
        }
    }

    override fun initListeners() {
        ivShowPassword.setOnClickListener(this)
        rlCreatePassword.setOnClickListener(this)
        ivClose.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        // A null view matches no branch, so nothing happens.
        when (p0?.id) {
            R.id.rlCreatePassword -> {

                // Passwords that are too short are ignored here without any message.
                if(isPasswordOk)
                {
                    // The role flag picks both the endpoint and the login target; the field text
                    // is sent untrimmed.
                    if(isCustomer) {
                        createNewPasswordController.setCustomerPassword(
                            phoneNumber,
                            otp,
                            etPassword.text.toString(),
                            object : IDataListener<Boolean> {
                                // The controller only calls this with true, so t is not read.
                                override fun onDataLoaded(t: Boolean) {
                                    LoginHelper.loginToCustomer(this@CreateNewPasswordActivity)
                                }
                            })
                    }
                    else
                    {
                        createNewPasswordController.setServicemanPassword(
                            phoneNumber,
                            otp,
                            etPassword.text.toString(),
                            object : IDataListener<Boolean> {
                                override fun onDataLoaded(t: Boolean) {
                                    LoginHelper.loginToServiceman(this@CreateNewPasswordActivity)
                                }
                            })
                    }
                }
            }

            R.id.ivShowPassword -> {
                InputValidator.showOrHidePasswordText(etPassword)

                // A null transformation method means the characters are now shown in plain form,
                // so the hide icon is displayed; otherwise the eye icon is.
                if(etPassword.transformationMethod==null){
                    ivShowPassword.setImageDrawable(resources.getDrawable(R.drawable.ic_hide))
                }
                else{
                    ivShowPassword.setImageDrawable(resources.getDrawable(R.drawable.ic_eye))
                }
            }

            R.id.ivClose -> {
                // Closes the screen without sending anything.
                finish()
            }

        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_create_new_password
    }
}
