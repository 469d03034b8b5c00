/*
 * Backs the serviceman activation screen with network and location lookups, each reporting its
 * result through an IDataListener. Profile, info text and situation search requests come from
 * RestControllerFactory and are handled by AppcentCallBack, whose onRefreshCall re-runs the same
 * method with the same arguments. The store list instead goes through a Retrofit instance built
 * here on first use and kept in a field. Each network call shows the progress bar before
 * enqueueing and hides it in the response callback. getLocation chains a GPS setting check, a
 * current fix and a Geocoder reverse lookup, passing null at the first step that fails.
 */
package com.obsalin.activity.ServicemanActivationActivity

import android.content.Context
import android.location.Geocoder
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseActivity
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.connection.StoresInterface
import com.obsalin.dialog.GPSRequestDialog.GPSRequestDialog
import com.obsalin.helper.LoginHelper
import com.obsalin.model.ServicemanInfoText
import com.obsalin.model.ServicemanProfileRequest
import com.obsalin.model.ServicemanProfileResponse
import com.obsalin.model.ServicemanSituationSearchResponse
import com.obsalin.model.store.StoreResponse
import com.obsalin.utils.GPSTrackerNew
import com.obsalin.utils.IDataListener

import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ServicemanActivationController(context: Context) : BaseController(context) {

    /**
     * Seconds, applied to both the connect and the read timeout of the store client.
     */
    private val timeoutInterval = 60
    private var retrofit: Retrofit? = null
    private lateinit var client: OkHttpClient
    /**
     * The obsalin.storesUrl system property wins when set; otherwise the fixed default is the
     * Retrofit base URL.
     */
    private var url = System.getProperty("obsalin.storesUrl") ?: "https://stores-api.example/webservices/v2/shop/"
    /**
     * Sent as the page size argument of every store request.
     */
    private var pageSize: Int = 100
    /**
     * latitude and longitude are overwritten by getLocation from the current fix; a 0.0/0.0 pair
     * is treated as no location.
     */
    private var latitude: Double? = 0.0
    private var longitude: Double? = 0.0
    /**
     * Created on the first getLocation call and reused afterwards.
     */
    private var gps: GPSTrackerNew? = null

    /*
  Gets serviceman profile
  */
    fun checkServicemanStatus(dataListener : IDataListener<String>) {
        showProgressBar()
        val request = ServicemanProfileRequest(AppcentApplication.clientPreferences.getAccessToken(), false)
        val servicemanProfileRequest = RestControllerFactory.getServicemanFactory().getProfile(request)
        servicemanProfileRequest.enqueue(object : AppcentCallBack<ServicemanProfileResponse>(){
            override fun onSuccess(response: ServicemanProfileResponse) {
                hideProgressBar()
                // Only this status value stores the profile and updates the device token and push
                // registration; the listener receives the status in both branches, so the caller
                // decides what it means.
                if(response.status == "lnH1Ud6xztg="){
                    AppcentApplication.clientPreferences.setServicemanProfile(response)
                    LoginHelper.updateDeviceToken(true)
                    LoginHelper.updateEuroPushWithSDK(response.profile.email,context!!)
                    dataListener.onDataLoaded(response.status)
                }else{
                    dataListener.onDataLoaded(response.status)
                }
            }

            // Re-issues the profile request with the same listener.
            override fun onRefreshCall() {
                checkServicemanStatus(dataListener)
            }
        })
    }

    fun getNearKoctasStores(dataListener: IDataListener<StoreResponse>){

        // getClient returns the cached Retrofit after the first call, so the base URL and client
        // from that first build stay in use.
        retrofit = getClient()

        val koctasStores = retrofit?.create(StoresInterface::class.java)
        val responseCall = koctasStores?.getKoctasStores(pageSize)

        showProgressBar()
        responseCall?.enqueue(object : Callback<StoreResponse> {
            override fun onFailure(call: Call<StoreResponse>?, t: Throwable?) {
                hideProgressBar()
                println(t?.printStackTrace())
            }

            override fun onResponse(call: Call<StoreResponse>?, response: Response<StoreResponse>?) {
                hideProgressBar()
                Log.i("Response", response.toString())
                // Only a successful HTTP response reaches the listener; failures and error codes
                // just hide the progress bar.
                if (response?.isSuccessful!!) {
                    dataListener.onDataLoaded(response.body()!!)
                }
            }
        })
    }

    private fun getClient(): Retrofit? {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(timeoutInterval.toLong(), TimeUnit.SECONDS)
        builder.readTimeout(timeoutInterval.toLong(), TimeUnit.SECONDS)
        // A new OkHttpClient is built on every call, but it is attached only when the Retrofit
        // instance is first created.
        client = builder.build()
        if (retrofit == null) {
            retrofit = Retrofit.Builder().baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build()
        }
        return retrofit
    }

    fun showGPSAlert(){
        GPSRequestDialog(context!!).show()
    }

    /**
     * On API 19 and above, a missing LOCATION_MODE setting leaves locationMode at 0, which equals
     * LOCATION_MODE_OFF and reports disabled; on older versions any non-empty allowed-providers
     * string counts as enabled.
     */
    fun isGPSGEnabled(): Boolean{
        var locationMode = 0
        val locationProviders: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context!!.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            locationProviders = Settings.Secure.getString(context!!.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            return !TextUtils.isEmpty(locationProviders)
        }
    }

    @Throws(IOException::class)
    fun getLocation(dataListener: IDataListener<String?>){
        // The checks below run in order and each passes null and stops: GPS setting off, no
        // current fix, no context, a 0,0 position, or no usable address.
        if (gps == null) {
            gps = GPSTrackerNew(context as BaseActivity)
        }

        if(!isGPSGEnabled()){
            dataListener.onDataLoaded(null)
            return
        }

        if (gps!!.currentLocation == null) {
            dataListener.onDataLoaded(null)
            return
        }

        latitude = gps!!.currentLocation!!.latitude
        longitude = gps!!.currentLocation!!.longitude

        if (context == null) {
            dataListener.onDataLoaded(null)
            return
        }

        // Exactly 0.0 for both coordinates is taken as an empty fix rather than a real position.
        if (latitude == 0.0 && longitude == 0.0) {
            dataListener.onDataLoaded(null)
            return
        }

        val geocoder = Geocoder(context, Locale.getDefault())
        // Asks for at most one address; only the first is read.
        val addressList = geocoder.getFromLocation(latitude!!, longitude!!, 1)
        if(addressList == null){
            dataListener.onDataLoaded(null)
            return
        }

        if(addressList.isEmpty()){
            dataListener.onDataLoaded(null)
            return
        }

        if(addressList[0].postalCode == null){
            dataListener.onDataLoaded(null)
            return
        }

        // Keeps the first two characters, e.g. a postal code "34394" is reported as "34".
        val postalCode = addressList[0].postalCode.subSequence(0,2).toString()

        dataListener.onDataLoaded(postalCode)
    }

    fun getServicemanInfoText(isCommercialCard: Boolean, dataListener:IDataListener<ServicemanInfoText>){

        showProgressBar()
        // The map is sent as the request body, with IsCommercialCard as a Boolean beside the
        // stored token and phone number.
        val params = HashMap<String, Any>()
        params["AccessToken"] = AppcentApplication.clientPreferences.getAccessToken()
        params["PhoneNumber"] = AppcentApplication.clientPreferences.getPhoneNumber()
        params["IsCommercialCard"] = isCommercialCard

        val getInfoText = RestControllerFactory.getApplicationFactory().getServicemanInfoText(params)
        getInfoText.enqueue(object : AppcentCallBack<ServicemanInfoText>(){
            override fun onSuccess(response: ServicemanInfoText) {
                // The listener runs before the progress bar is hidden.
                dataListener.onDataLoaded(response)
                hideProgressBar()
            }

            override fun onRefreshCall() {
                getServicemanInfoText(isCommercialCard,dataListener)
            }
        })
    }

    fun getServicemanSituationSearch(phoneNumber : String, dataListener: IDataListener<ServicemanSituationSearchResponse>){
        showProgressBar()

        // Unlike the info text request, the phone number here comes from the caller, not from
        // stored preferences.
        val map = HashMap<String, String>()
        map["AccessToken"] = AppcentApplication.clientPreferences.getAccessToken()
        map["PhoneNumber"] = phoneNumber

        val servicemanSituationSearch = RestControllerFactory.getServicemanFactory().servicemanSituationSearch(map)
        servicemanSituationSearch.enqueue(object : AppcentCallBack<ServicemanSituationSearchResponse>(){
            override fun onSuccess(response: ServicemanSituationSearchResponse) {
                hideProgressBar()
                // A messageType of 1 delivers the response; any other value shows the response
                // message as a failure toast and the listener is not called.
                if(response.messageType == 1){
                    dataListener.onDataLoaded(response)
                }else{
                    showFailToast(response.message)
                }
            }

            override fun onRefreshCall() {
                getServicemanSituationSearch(phoneNumber, dataListener)
            }
        })
    }
}
