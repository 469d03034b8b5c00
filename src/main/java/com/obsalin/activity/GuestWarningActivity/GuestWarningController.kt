/*
 * Performs the backend side of Facebook sign-in for a guest. It sends the Facebook user id,
 * together with the stored access token, to the customer sign-in endpoint. One specific
 * messageTypeId in the response leads to saving a partial Customer built from the Facebook profile
 * and reporting false, so the caller opens registration. Any other successful response stores the
 * new tokens, marks the user as no longer a guest, updates push registration and reports true.
 * When a refresh is signalled, the whole call is repeated with the same arguments.
 */
package com.obsalin.activity.GuestWarningActivity

import android.content.Context
import android.os.Build
import android.util.Log
import com.dengage.sdk.DengageManager
import com.facebook.Profile
import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.helper.LoginHelper
import com.obsalin.model.Customer
import com.obsalin.model.CustomerLoginResponse
import com.obsalin.model.FacebookSigninRequest
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener

class GuestWarningController(context: Context) : BaseController(context) {

    fun customerFacebookSignin(
        facebookCode: String,
        email: String,
        birthDate: String,
        dataListener: IDataListener<Boolean>
    ) {
        // The bar is hidden only in onSuccess here.
        showProgressBar()

        RestControllerFactory.customerFactory.facebookSignin(
            FacebookSigninRequest(
                AppcentApplication.clientPreferences.accessToken,
                facebookCode,
                ""
            )
        )
            .enqueue(object : AppcentCallBack<CustomerLoginResponse>() {
                override fun onSuccess(response: CustomerLoginResponse) {
                    hideProgressBar()
                    // Only this exact messageTypeId counts as needing registration; every other
                    // response is handled as a completed login.
                    if (response.messageTypeId
                        == "mEQwIVSTEzA="
                    ) {
                        // The Facebook data is saved before the listener is notified, so the
                        // registration screen opened by the caller can read it.
                        setFacebookInputs(facebookCode, birthDate, email)
                        dataListener.onDataLoaded(false)
                    } else {
                        // The contact key and push email are set before the preferences are
                        // updated below.
                        DengageManager.getInstance(context).setContactKey(response.guid)
                        LoginHelper.updateEuroPushWithSDK(response.email, context!!)
                        AppcentApplication.clientPreferences.isCustomerGuest(false)
                        AppcentApplication.clientPreferences.accessToken = response.token
                        AppcentApplication.clientPreferences.nextToken = response.nextToken
                        AppcentApplication.clientPreferences.refreshToken = response.refreshToken
                        AppcentApplication.clientPreferences.accountActivated = true
                        LoginHelper.updateDeviceToken(true)
                        // The caller restarts the main page as soon as this returns; the success
                        // toast is shown afterwards.
                        dataListener.onDataLoaded(true)
                        showSuccessToast(response.message)
                    }
                }

                override fun onRefreshCall() {
                    // The request is rebuilt, so the access token is read from preferences again.
                    customerFacebookSignin(facebookCode, email, birthDate, dataListener)
                }
            })
    }

    private fun setFacebookInputs(
        facebookCode: String,
        birthDate: String,
        email: String,
    ) {
        // For example, manufacturer "Samsung" and model "SM-G991B" give "Samsung SM-G991B".
        val canonicalDeviceName = Build.MANUFACTURER + " " + Build.MODEL
        val profile: Profile? = Profile.getCurrentProfile()
        // The name holds the profile's last name, while surname holds the first name plus any
        // middle name, for example "Ali" and "Can" give "Ali Can".
        var name: String? = profile?.lastName
        var surname: String? = if(profile?.middleName.isNullOrBlank())
            "${profile?.firstName.toString()}"
                else "${profile?.firstName} ${profile?.middleName}"

        // If either part is blank, both are cleared so that no half-filled name is stored; with no
        // profile, name is null and both become empty.
        if(name.isNullOrBlank() || surname.isNullOrBlank()){
            name = ""
            surname = ""
        }
        val newBirthDate =  if(birthDate.isBlank())  ""
                            else {
                                // The first two slash-separated parts are swapped, so "12/31/1990"
                                // becomes "31/12/1990".
                                val validityDate: List<String> = birthDate.split("/")
                                validityDate[1] + "/" + validityDate[0] + "/" + validityDate[2]
                            }
        // A failure while building or storing the customer is logged and not rethrown, so the
        // listener is still called.
        try {
            AppcentApplication.clientPreferences.setCustomer(
                Customer(
                    Constant.accessToken,
                    email,
                    AppcentApplication.clientPreferences.firebaseToken,
                    canonicalDeviceName,
                    "U2tto5SMPfg=",
                    surname.toString(),
                    name.toString(),
                    AppcentApplication.clientPreferences.firebaseToken,
                    false,
                    "",
                    "",
                    newBirthDate,
                    "",
                    facebookCode,
                    "",
                    "qVHWhwlLYqw=",
                    "qVHWhwlLYqw="
                )
            )
        } catch (ex: Exception) {
            Log.e(
                "Lokale Kayıt Sorunu",
                ex.message.toString()
            )
        }
    }
}
