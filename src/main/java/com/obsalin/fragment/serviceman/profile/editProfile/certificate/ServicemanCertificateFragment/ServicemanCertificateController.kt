/*
 * Fetches the signed-in serviceman's certificates from the REST service and passes them to a
 * listener supplied by the caller. The request uses both Constant.accessToken and the access token
 * stored in client preferences. The call is enqueued asynchronously, so the listener fires later
 * on success.
 */
package com.obsalin.fragment.serviceman.profile.editProfile.certificate.ServicemanCertificateFragment

import android.content.Context
import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.Certificate
import com.obsalin.model.ServicemanGetCertificatesRequest
import com.obsalin.model.ServicemanGetCertificatesResponse
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener

class ServicemanCertificateController(context: Context) : BaseController(context) {

    /**
     * The listener gets response.certificates unchanged. If the call does not succeed,
     * onDataLoaded is not invoked, so callers should not wait on it.
     */
    fun getServicemansCertificates(dataListener: IDataListener<List<Certificate>>) {

        val service = RestControllerFactory.getServicemanFactory().getCertificates(
            ServicemanGetCertificatesRequest(Constant.accessToken, AppcentApplication.clientPreferences.accessToken
            )
        )

        service.enqueue(object : AppcentCallBack<ServicemanGetCertificatesResponse>() {
            override fun onSuccess(response: ServicemanGetCertificatesResponse) {
                dataListener.onDataLoaded(response.certificates)
            }

            // When the callback asks for a refresh, the whole request is rebuilt and re-sent with
            // the same listener. This picks up the newly stored token.
            override fun onRefreshCall() {
                getServicemansCertificates(dataListener)            }
        })
    }


}
