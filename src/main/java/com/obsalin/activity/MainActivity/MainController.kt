/*
 * getMainPage starts the profile selection screen from the controller's context, taking a customer
 * listener.
 */
package com.obsalin.activity.MainActivity

import android.content.Context

import com.obsalin.activity.BaseController
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.Customer
import com.obsalin.utils.IDataListener

class MainController(context: Context) : BaseController(context) {

    fun getMainPage(dataListener: IDataListener<Customer>) {
        // getContext() is force-unwrapped, so a null context throws here.
        NavigationHelper.startProfileSelectionActivity(getContext()!!)
    }

}
