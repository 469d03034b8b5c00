/*
 * Shows the repair layout and has no other behavior. startActivity launches it from any Activity
 * with a plain intent and no extras.
 */
package com.obsalin.activity.RepairActivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.obsalin.R
import com.obsalin.activity.BaseActivity

class RepairActivity: BaseActivity() {
    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, RepairActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair)
    }

    override fun getContentViewId() = R.layout.activity_repair
    /**
     * Both setup hooks are left empty, so nothing runs beyond setting the layout.
     */
    override fun onCreateFinished(savedInstance: Bundle?) {
    }

    override fun initListeners() {
    }


}
