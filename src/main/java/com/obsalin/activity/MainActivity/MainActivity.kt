/*
 * Hosts the main layout and, once creation finishes, asks its MainController for the main page
 * with a listener that ignores the loaded customer. On destroy it hides the application-wide
 * progress dialog.
 */
package com.obsalin.activity.MainActivity

import android.os.Bundle
import android.view.View

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.model.Customer
import com.obsalin.utils.IDataListener

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Built with this activity as its context, so the controller can start other screens from it.
     */
    private val mainController = MainController(this)

    override fun onClick(p0: View?) {
        TODO("not implemented")
    }


    override fun getContentViewId(): Int {
        return R.layout.activity_main
    }

    override fun onCreateFinished(savedInstance: Bundle?) {


        mainController.getMainPage(object : IDataListener<Customer> {
            override fun onDataLoaded(data: Customer) {

            }

        })
    }

    override fun initListeners() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialog is shared through the application object, so it is hidden here to keep it
        // from outliving this screen.
        AppcentApplication.progressDialog.hideProgress()
    }

}
