/*
 * Loads city and service-group lists, persists them in AppcentApplication.clientPreferences, and
 * builds lookups on top of them. The FromCache methods deliver the stored list when it is
 * non-empty; otherwise they call getCities or getServices, which show the progress dialog, enqueue
 * the request, store a non-null body and hand it to the listener. A null body is retried through
 * getCitiesServiceCall or getServicesServiceCall, which reissue the request until a non-null list
 * arrives. The hash-category and id lookups all go through getServicesFromCache or
 * getCitiesFromCache, so they inherit the same caching and retry path.
 */
package com.obsalin.helper

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.BaseResponse
import com.obsalin.model.City
import com.obsalin.model.ServiceGroup
import com.obsalin.model.UserLocation
import com.obsalin.model.hash.HashCategory
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener

/**
 * Holds no state of its own; the only state shared between calls is the stored data in
 * clientPreferences and the progress dialog on AppcentApplication.
 */
object ServiceHelper {

    /* get cities */
    fun getCitiesFromCache(context: Context?, dataListener: IDataListener<List<City>>) {
        // A null or empty stored list counts as a miss, so an empty list saved earlier still
        // triggers a network load.
        val cities = AppcentApplication.clientPreferences.citiesData
        if (cities == null || cities.isEmpty()) {
            // Passing true means the progress dialog appears for this load whenever context is
            // non-null.
            getCities(context, true, object : IDataListener<List<City>> {
                override fun onDataLoaded(data: List<City>) {
                    dataListener.onDataLoaded(data)
                }
            })
        } else {
            dataListener.onDataLoaded(cities)
        }
    }

    /**
     * Does no caching or progress handling, and reads the token from clientPreferences rather than
     * Constant.accessToken as getCities does.
     */
    fun getCitiesServiceCall(dataListener: IDataListener<List<City>>,isGetAllCities:Boolean) {
        val parameters = HashMap<String, Any>()
        parameters["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        // The flag goes to the server as IsCustomer and is passed unchanged into every retry.
        parameters["IsCustomer"] = isGetAllCities
        RestControllerFactory.getApplicationFactory().getCities(parameters)
                .enqueue(object : AppcentCallBack<List<City>?>() {
                    public override fun onSuccess(response: List<City>?) {
                        if (response != null) {
                            dataListener.onDataLoaded(response)
                        } else {
                            // A null body starts the same request again; the wrapper only
                            // forwards, so dataListener fires once, with the first non-null list.
                            getCitiesServiceCall(object : IDataListener<List<City>>{
                                override fun onDataLoaded(data: List<City>) {
                                    dataListener.onDataLoaded(data)
                                }
                            },isGetAllCities)
                        }
                    }

                    override fun onRefreshCall() {
                        // Repeats the call with the same listener and flag.
                        getCitiesServiceCall(dataListener,isGetAllCities)
                    }

                })
    }

    /**
     * Same request as getCitiesServiceCall but without IsCustomer, and on success it writes
     * citiesData and cityCount before notifying, so a later getCitiesFromCache is answered from
     * storage.
     */
    fun getCities(context: Context?,showProgressBar : Boolean, dataListener: IDataListener<List<City>>) {
        val parameters = HashMap<String, Any>()
        parameters["AccessToken"] = Constant.accessToken
        // Show and hide use the same condition, so the dialog is hidden only by a call that showed
        // it; the hide happens only once a non-null list arrives.
        if(context != null && showProgressBar) showProgressBar(context)
        RestControllerFactory.getApplicationFactory().getCities(parameters)
                .enqueue(object : AppcentCallBack<List<City>?>() {
                    public override fun onSuccess(response: List<City>?) {
                        if (response != null) {
                            if(context != null && showProgressBar){
                                hideProgressBar()}
                            AppcentApplication.clientPreferences.citiesData = response
                            // This path and the null-body fallback below both update cityCount
                            // along with the cities.
                            AppcentApplication.clientPreferences.cityCount = response.size
                            dataListener.onDataLoaded(response)
                        } else {
                            // The retry sends IsCustomer as false, whatever this method's own
                            // request sent.
                            getCitiesServiceCall(object : IDataListener<List<City>>{
                                override fun onDataLoaded(data: List<City>) {
                                    if(context != null && showProgressBar) hideProgressBar()
                                    AppcentApplication.clientPreferences.citiesData = data
                                    AppcentApplication.clientPreferences.cityCount = data.size
                                    dataListener.onDataLoaded(data)
                                }
                            },false)
                        }
                    }

                    override fun onRefreshCall() {
                        // Reruns with the same context and flag, so the dialog is shown again
                        // before the new request.
                        getCities(context,showProgressBar,dataListener)
                    }

                })
    }

    /* get services */

    internal fun getServicesServiceCall(dataListener: IDataListener<List<ServiceGroup>>) {
        // Service-group counterpart of getCitiesServiceCall: it keeps reissuing the request on a
        // null body and neither stores the result nor touches the progress dialog.
        val parameters = HashMap<String, String>()
        parameters["AccessToken"] = Constant.accessToken
        RestControllerFactory.getApplicationFactory().getCustomerServices(parameters)
                .enqueue(object : AppcentCallBack<List<ServiceGroup>?>() {
                    public override fun onSuccess(response: List<ServiceGroup>?) {
                        if (response != null) {
                            dataListener.onDataLoaded(response)
                        } else {
                            getServicesServiceCall(object : IDataListener<List<ServiceGroup>>{
                                override fun onDataLoaded(data: List<ServiceGroup>) {
                                    dataListener.onDataLoaded(data)
                                }
                            })
                        }
                    }

                    override fun onRefreshCall() {
                        getServicesServiceCall(dataListener)
                    }

                })
    }

    /**
     * Mirrors getCities for service groups; the result is stored through setServiceData before the
     * listener is called.
     */
    fun getServices(context: Context?, showProgressBar : Boolean, dataListener: IDataListener<List<ServiceGroup>>) {
        val parameters = HashMap<String, String>()
        parameters["AccessToken"] = Constant.accessToken
        if(context != null && showProgressBar) showProgressBar(context)
        RestControllerFactory.getApplicationFactory().getCustomerServices(parameters)
                .enqueue(object : AppcentCallBack<List<ServiceGroup>?>() {
                    public override fun onSuccess(response: List<ServiceGroup>?) {
                        if (response != null) {
                            if(context != null && showProgressBar) hideProgressBar()
                            AppcentApplication.clientPreferences.setServiceData(response)
                            dataListener.onDataLoaded(response)
                        } else {
                            // The fallback still hides the dialog and stores the data, because
                            // getServicesServiceCall does neither.
                            getServicesServiceCall(object : IDataListener<List<ServiceGroup>>{
                                override fun onDataLoaded(data: List<ServiceGroup>) {
                                    if(context != null && showProgressBar) hideProgressBar()
                                    AppcentApplication.clientPreferences.setServiceData(data)
                                    dataListener.onDataLoaded(data)
                                }
                            })
                        }
                    }

                    override fun onRefreshCall() {
                        getServices(context,showProgressBar,dataListener)
                    }

                })
    }


    /**
     * Any exception, including the one from a null progressDialog, is swallowed, so a failure here
     * never stops the request.
     */
    fun showProgressBar(context: Context) {
        try {
            AppcentApplication.progressDialog!!.showProgress(context)
        } catch (ignored: Exception) {
        }
    }

    fun hideProgressBar() {
        // Unlike showProgressBar there is no catch, so a null progressDialog throws here, inside
        // the response callback.
        AppcentApplication.progressDialog!!.hideProgress()
    }


    /**
     * Same cache-or-load rule as getCitiesFromCache, using the stored service data and a load with
     * the progress dialog.
     */
    fun getServicesFromCache(context: Context?, dataListener: IDataListener<List<ServiceGroup>>) {
        val services = AppcentApplication.clientPreferences.getServiceData()
        if (services == null || services.isEmpty()) {
            getServices(context, true, object : IDataListener<List<ServiceGroup>> {
                override fun onDataLoaded(data: List<ServiceGroup>) {
                    dataListener.onDataLoaded(data)
                }
            })
        } else {
            dataListener.onDataLoaded(services)
        }
    }

    /**
     * Builds one HashCategory per service, flattening groups: groups with 3 and 2 services give 5
     * entries, each carrying its group's name and icon. A stored non-empty list is returned
     * without rebuilding.
     */
    fun getHashCategory(mContext: Context?, dataListener: IDataListener<List<HashCategory>>) {
        val hashCategories = AppcentApplication.clientPreferences.getHashCategories()
        if (hashCategories == null || hashCategories.isEmpty()) {
            // Filled only inside the callback, so it is complete by the time it is saved and
            // delivered.
            val hashCategory = ArrayList<HashCategory>()
            getServicesFromCache(mContext, object : IDataListener<List<ServiceGroup>>{
                override fun onDataLoaded(services: List<ServiceGroup>) {
                    for (serviceGroup in services) {
                        // A group whose services list is null throws here and nothing is saved or
                        // delivered.
                        for (service in serviceGroup.services!!) {
                            val id = service.id
                            // toString on a null name yields the text "null" rather than throwing.
                            val serviceName = service.serviceName.toString()
                            val serviceGroupName = serviceGroup.serviceGroupName.toString()
                            // A missing group icon is stored as an empty string.
                            val iconUrl = serviceGroup.iconUrl?: ""
                            val hashCat = HashCategory(id, serviceName, serviceGroupName,iconUrl)
                            hashCategory.add(hashCat)
                        }
                    }
                    // Saved and delivered once the services have arrived, from the cache or the
                    // network.
                    AppcentApplication.clientPreferences.setHashCategories(hashCategory)
                    dataListener.onDataLoaded(hashCategory)
                }
            })
        } else {
            dataListener.onDataLoaded(hashCategories)
        }
    }

    /**
     * Finds the first group whose id equals mainCatId, then its first service with id subCatId; if
     * either is absent the listener is never called.
     */
    fun getServiceNameWithId(context: Context?, mainCatId: String, subCatId: String, dataListener: IDataListener<HashCategory>) {
        getServicesFromCache(context, object : IDataListener<List<ServiceGroup>> {
            override fun onDataLoaded(data: List<ServiceGroup>) {
                val serviceGroup = data.firstOrNull { it.id == mainCatId }
                if (serviceGroup != null) {
                    val service = serviceGroup.services?.firstOrNull { it.id  == subCatId }
                    if (service != null) {
                        // The returned entry takes subCatId as its id; a null service or group
                        // name throws here.
                        dataListener.onDataLoaded(HashCategory(subCatId,service.serviceName!!,serviceGroup.serviceGroupName!!,serviceGroup.iconUrl?: ""))
                    }
                }
            }
        })
    }


    /**
     * Same pattern for locations: it looks up the first city matching cityId, then the first
     * county matching countyId, and reports nothing when either lookup fails.
     */
    fun getLocationWithId(context: Context?, cityId: String, countyId: String, dataListener: IDataListener<UserLocation>) {
        getCitiesFromCache(context, object : IDataListener<List<City>> {
            override fun onDataLoaded(data: List<City>) {
                val city = data.firstOrNull { it.id == cityId }
                if (city != null) {
                    val cityName = city.cityName
                    val cityIdVal = city.id
                    val county = city.counties?.firstOrNull { it.id == countyId }
                    if (county != null) {
                        // UserLocation receives city name, city id, county name and county id, in
                        // that order.
                        dataListener.onDataLoaded(UserLocation(cityName,cityIdVal,county.countyName  ,county.id))
                    }
                }
            }
        })
    }



    /*save customer location*/

    fun updateCustomerLocation(dataListener: IDataListener<Boolean>, cityId :String,countyId : String) {
        // Sends the token from clientPreferences with the chosen city and county ids and reports
        // the result as a Boolean.
        val parameters = HashMap<String, Any>()
        parameters["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        parameters["CityId"] = cityId
        parameters["CountyId"] = countyId
        RestControllerFactory.getCustomerFactory().updateCustomerLocation(parameters).enqueue(object : AppcentCallBack<BaseResponse>() {
            // Only messageType 1 reports true.
            override fun onSuccess(response: BaseResponse) {
                dataListener.onDataLoaded(response.messageType == 1)
            }

            override fun onRefreshCall() {
                // Repeats the update with the same ids and listener.
                updateCustomerLocation(dataListener,cityId,countyId)
            }
        })

    }



}
