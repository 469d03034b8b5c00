/*
 * Sets the signup agreement layout as this screen's content and does no further setup or listener
 * work.
 */
package com.obsalin.activity.SignupAgreementActivity

import android.os.Bundle
import com.obsalin.R
import com.obsalin.activity.BaseActivity

class SignupAgreementActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_signup_agreement
    }

    override fun onCreateFinished(savedInstance: Bundle?) {
    }

    override fun initListeners() {
    }
}
