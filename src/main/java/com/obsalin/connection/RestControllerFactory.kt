/*
 * Singleton that builds one OkHttpClient and one Retrofit instance on first access, and creates
 * three service interfaces from them. Each request passes through three interceptors in order: one
 * adding VersionCode and ClientName headers, then the token interceptor, then logging. The logger
 * therefore sees the headers added by both earlier interceptors. Logging prints bodies only when
 * DEBUG_MODE is on. isOnline is a separate connectivity check that does not use the client.
 */
package com.obsalin.connection

import android.content.Context
import android.net.ConnectivityManager

import com.obsalin.AppcentApplication
import com.obsalin.BuildConfig
import com.obsalin.connection.Factories.ApplicationFactory
import com.obsalin.connection.Factories.CustomerFactory
import com.obsalin.connection.Factories.ServicemanFactory
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RestControllerFactory {
    private val client : OkHttpClient
    /**
     * This value is read only in init, so changing it later does not affect the client that is
     * already built.
     */
    private var timeoutInterval:Int = 60

    /**
     * Callers use both the property and the getter form, so the JVM getters are renamed and the
     * get...() functions below return the same services.
     */
    @get:JvmName("customerFactoryValue") val customerFactory: CustomerFactory
    @get:JvmName("applicationFactoryValue") val applicationFactory:ApplicationFactory
    @get:JvmName("servicemanFactoryValue") val servicemanFactory:ServicemanFactory

    /**
     * These return the same instances as the properties, so both forms share one client.
     */
    fun getCustomerFactory() = customerFactory
    fun getApplicationFactory() = applicationFactory
    fun getServicemanFactory() = servicemanFactory

    init {
        val logging = HttpLoggingInterceptor()
        if (BuildConfig.DEBUG_MODE) {
            logging.level = HttpLoggingInterceptor.Level.BODY
        } else {
            logging.level = HttpLoggingInterceptor.Level.NONE
        }

        val builder = OkHttpClient.Builder()

        // Application interceptors run in the order they are added, so these headers are present
        // before the token interceptor runs.
        builder.addInterceptor {
            val request = it.request().newBuilder()
                    .addHeader("VersionCode",AppcentApplication.clientPreferences.versionCode)
                    .addHeader("ClientName","Android")
                    .build()
            it.proceed(request)
        }

        builder.addInterceptor(AuthenticationInterceptorRefreshToken())
        builder.addInterceptor(logging)
        builder.connectTimeout(timeoutInterval.toLong(),TimeUnit.SECONDS)
        builder.readTimeout(timeoutInterval.toLong(),TimeUnit.SECONDS)

        client = builder.build()

        // A system property overrides the default base URL; Retrofit requires the URL to end with
        // a slash.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("obsalin.backendUrl") ?: "https://backend.example/api/api/")
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create())) // camelCase properties <-> PascalCase keys
             .client(client)
            .build()

        this.customerFactory = retrofit.create(CustomerFactory::class.java)
        this.applicationFactory = retrofit.create(ApplicationFactory::class.java)
        this.servicemanFactory = retrofit.create(ServicemanFactory::class.java)
    }


    /** Internet bağlntısı var mı kontrol eder **/
    fun isOnline(context: Context): Boolean {
        // activeNetworkInfo is null when there is no default network, which makes the result
        // false.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnected
    }


}
