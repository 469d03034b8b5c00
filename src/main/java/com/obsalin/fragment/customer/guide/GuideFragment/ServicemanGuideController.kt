package com.obsalin.fragment.customer.guide.GuideFragment

import android.content.Context

import com.obsalin.AppcentApplication
import com.obsalin.activity.BaseController
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.model.SearchServiceResponse
import com.obsalin.model.SearchServicemanMainCategoryRequest
import com.obsalin.model.ServiceGroups
import com.obsalin.utils.IDataListener

import java.util.ArrayList

/**
 * Usta rehberi ekranı için gerekli [BaseController] sınıfıdır.
 * Bu sınıf içerisinde, [searchServiceman] isteği [RestControllerFactory.getCustomerFactory] üzerinden yapılır ve response işlenir.
 * @property context
 */
class ServicemanGuideController  // region constructor
    (context: Context) : BaseController(context) {

    /**
     * Usta aramasını yapan controller fonksiyonudur.
     * Bu fonksiyon içerisinde AppcentApplication,ClientPreferences icin getter olan accessToken kullanilip istek olusturulur.
     * Gelen cevaptaki ilk grubun servis grupları dataListener'a iletilir.
     * @param searchKey  :Search edilen  key
     * @param serviceId : Kullanıcının seçmiş olduğu kategori id'si
     * @param sortParameter : Sıralama parametresi, boşsa "5" kullanılır
     * @param countyId :Kullanıcının slect ettiği ilçe
     * @param pageIndex :Index level
     * @param dataListener
     */
    fun searchServiceman(
        searchKey: String?,
        serviceId: String?,
        sortParameter: String?,
        countyId: String,
        pageIndex: Int,
        dataListener: IDataListener<List<ServiceGroups>>
    ) {
        val serviceIds: MutableList<String> = ArrayList()
        // A null id or this one fixed id leaves serviceIds empty, so the request is sent with no
        // service id instead of that value.
        if (serviceId != null && serviceId != "mEQwIVSTEzA=") {
            serviceIds.add(serviceId)
        }
        var sortParam: String
        // A null, empty or whitespace-only sort parameter falls back to "5".
        if (sortParameter != null && sortParameter.isNotBlank()) sortParam = sortParameter.toString()
        else sortParam = "5"
        showProgressBar()
        // Page size is always "20" and pageIndex goes out as a string. The !! throws if the
        // factory returns no call.
        RestControllerFactory.getCustomerFactory()
            .searchServicemanMainCategory(
                SearchServicemanMainCategoryRequest(
                    AppcentApplication.getClientPreferences().getAccessToken(),
                    countyId,
                    pageIndex.toString(),
                    "20",
                    searchKey,
                    serviceIds,
                    sortParameter=sortParam
                )
            )!!
            .enqueue(object : AppcentCallBack<SearchServiceResponse>() {
                override fun onSuccess(response: SearchServiceResponse) {
                    hideProgressBar()
                    // Only the nested groups of the first group reach the listener. A null or
                    // empty list means onDataLoaded is never called, though the progress bar is
                    // still hidden.
                    if (response.serviceGroups != null && !response.serviceGroups.isEmpty()) {
                        dataListener.onDataLoaded(response.serviceGroups.get(0).serviceGroups)
                    }
                }

                override fun onRefreshCall() {
                    // Retries with the original arguments, so the id filter and sort default are
                    // worked out again and the access token is read afresh.
                    searchServiceman(searchKey, serviceId, sortParameter, countyId, pageIndex, dataListener)
                }
            })
    } //endregion
}
