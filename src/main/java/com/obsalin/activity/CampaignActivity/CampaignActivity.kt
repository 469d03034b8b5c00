/*
 * Shows the campaign screen, whose only action is tapping rlStart: that opens the tutorial through
 * NavigationHelper with false and finishes this activity, so Back does not return here.
 */
package com.obsalin.activity.CampaignActivity

import android.os.Bundle
import android.view.View
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.helper.NavigationHelper
import kotlinx.android.synthetic.main.activity_campaign.*

class CampaignActivity: BaseActivity() ,View.OnClickListener{


    override fun getContentViewId(): Int {
        return R.layout.activity_campaign
    }

    // Nothing to set up after creation beyond the layout.
    override fun onCreateFinished(savedInstance: Bundle?) {

    }

    override fun initListeners() {
        rlStart.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.rlStart -> {
                NavigationHelper.startTutorialActivity(this, false)
                finish()
            }
        }
    }

}
