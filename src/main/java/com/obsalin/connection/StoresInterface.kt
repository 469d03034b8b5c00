/*
 * Retrofit service for a GET on "stores", relative to the base URL, with pageSize as a query
 * parameter.
 */
package com.obsalin.connection

import com.obsalin.model.store.StoreResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface StoresInterface {
    @GET(value = "stores")
    fun getKoctasStores(@Query("pageSize") pageSize:Int):Call<StoreResponse>
}
