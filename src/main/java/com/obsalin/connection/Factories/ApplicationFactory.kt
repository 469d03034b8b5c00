/*
 * Declares Retrofit endpoints for shared application data and tokens: city, service, district and
 * category lookups, read markers, membership text, token refresh and echo checks. Every method is
 * a POST whose argument the configured converter writes as the request body, and each returns an
 * unexecuted Call that the caller runs with execute or enqueue. Most bodies are loose string-keyed
 * maps; only getDistricts takes a typed request object.
 */
package com.obsalin.connection.Factories

import com.obsalin.model.ActionReasonCategory
import com.obsalin.model.ApplicationDistrictResponse
import com.obsalin.model.ApplicationDistrictsRequest
import com.obsalin.model.BaseResponse
import com.obsalin.model.City
import com.obsalin.model.EchoResponse
import com.obsalin.model.EvaluationCategory
import com.obsalin.model.RefreshToken
import com.obsalin.model.ServiceGroup
import com.obsalin.model.ServicemanInfoText

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Keeps Kotlin from emitting Map<String, Any> as a wildcard type in the JVM signature; Retrofit
 * rejects parameter types containing wildcards, so the map-taking methods would fail when Retrofit
 * parses them.
 */
@JvmSuppressWildcards
interface ApplicationFactory {

    /**
     * This is the only map that allows null values; the converter decides whether a null entry
     * becomes JSON null or is dropped.
     */
    @POST("application/CitiesShort")
    fun getCities(@Body params: Map<String, Any?>): Call<List<City>>

    @POST("application/GetServices")
    fun getCustomerServices(@Body params: Map<String, String>): Call<List<ServiceGroup>>

    @POST("application/GetDistrictData")
    fun getDistricts(@Body applicationDistrictsRequest: ApplicationDistrictsRequest): Call<ApplicationDistrictResponse>

    @POST("Application/EvaluationRead")
    fun evaluationRead(@Body params: Map<String, Any>): Call<BaseResponse>

    @POST("Application/GeneralRead")
    fun isReadGeneral(@Body params: Map<String, Any>): Call<BaseResponse>

    @POST("Application/CheckYourMembership")
    fun getServicemanInfoText(@Body params: Map<String, Any>): Call<ServicemanInfoText>

    @POST("Application/RefreshToken")
    fun refreshToken(@Body params: Map<String, String>): Call<RefreshToken>

    @POST("Application/test")
    fun tokenTest(@Body params: Map<String, String>): Call<EchoResponse>

    @POST("application/Echo")
    fun echo(@Body params: Map<String, String>): Call<EchoResponse>

    @POST("Application/GetSuggestionCategories")
    fun getEvaluationMainCategory(@Body params: Map<String, String>): Call<EvaluationCategory>

    @POST("Application/GetSuggestionSubCategories")
    fun getEvaluationSubCategory(@Body params: Map<String, String>): Call<EvaluationCategory>

    @POST("Application/ActionReasonChoices")
    fun getActionReasonChoices(@Body params: Map<String, String>): Call<List<ActionReasonCategory>>

    @POST("application/TemporaryToken")
    fun temporaryToken(@Body params: Map<String, Any>): Call<RefreshToken>


}
