/*
 * Sets up process-wide services at startup: multidex in attachBaseContext, then shared objects in
 * the companion, crash reporting, push registration, a Firebase token fetch, a global Picasso
 * instance and the Dengage SDK. The companion fields are lateinit, so reading one before onCreate
 * has assigned it throws. initializeDengage writes into clientPreferences, which initializeApi
 * creates, so onCreate must keep that call order.
 */
package com.obsalin

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.multidex.MultiDex
import com.crashlytics.android.Crashlytics
import com.dengage.sdk.DengageEvent
import com.dengage.sdk.DengageLifecycleTracker
import com.dengage.sdk.DengageManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.squareup.picasso.Picasso
import com.obsalin.utils.ClientPreferences
import com.obsalin.utils.Constant
import com.obsalin.utils.CustomerGPSTracker
import com.obsalin.utils.ObsalinProgressDialog
import euromsg.com.euromobileandroid.EuroMobileManager
import io.fabric.sdk.android.Fabric

class AppcentApplication : Application() {
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installs the secondary dex files before onCreate runs code whose classes may live in
        // them.
        MultiDex.install(this)
    }

    /**
     * clientPreferences and progressDialog are also read in the getter form, so their JVM getters
     * are renamed and the get...() functions return the same objects.
     */
    companion object {
        @get:JvmName("clientPreferencesValue")
        lateinit var clientPreferences: ClientPreferences
        lateinit var gpsTracker: CustomerGPSTracker
        lateinit var appContext: Context
        @get:JvmName("progressDialogValue")
        lateinit var progressDialog: ObsalinProgressDialog
        lateinit var euroMessage: EuroMobileManager
        lateinit var mFirebaseAnalytics: FirebaseAnalytics

        fun getClientPreferences() = clientPreferences
        fun getProgressDialog() = progressDialog
    }

    /************
     * DENGAGE
     */
    lateinit var dengageManager: DengageManager
    lateinit var dengageEvent: DengageEvent


    override fun onCreate() {
        super.onCreate()
        initializeApi()

        initializeDengage()
    }

    override fun onTerminate() {
        super.onTerminate()

    }

    private fun initializeApi() {
        Companion.clientPreferences = ClientPreferences(this)
        Companion.progressDialog = ObsalinProgressDialog.getInstance()
        Companion.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Crashlytics is registered only in builds where IS_TEST_MODE is false.
        if (!BuildConfig.IS_TEST_MODE) {
            Fabric.with(this, Crashlytics())
        }
        appContext = applicationContext

        euroMessage = EuroMobileManager.sharedManager("Obsalin");
        euroMessage.registerToGCM(this)


        val firebaseInstance = FirebaseInstanceId.getInstance()
        // The token arrives asynchronously after initializeApi returns, and it is only logged, not
        // stored.
        firebaseInstance.instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w("Firebase", "getInstanceId failed", task.exception)
                        return@OnCompleteListener
                    }

                    // Get new Instance ID token
                    val token = task.result?.token
                    Log.d("Firebase", token.toString())
                })




        val picasso = Picasso.Builder(this)
                .build()
        // Picasso accepts a singleton only once and throws IllegalStateException if one is already
        // set or already in use.
        Picasso.setSingletonInstance(picasso)


        // The update-popup flag is reset to false on every process start.
        clientPreferences.setCheckUpdatePopupStatus(false)

    }

    private fun initializeDengage() {
        this.registerActivityLifecycleCallbacks(DengageLifecycleTracker())
        dengageManager = DengageManager.getInstance(applicationContext).setLogStatus(true).setFirebaseIntegrationKey(Constant.FIREBASE_APP_INTEGRATION_KEY).init()

        var token = dengageManager.token
        // A null token leaves the firebaseToken already saved in clientPreferences untouched.
        if (token != null) {
            clientPreferences.firebaseToken = token!!
        }
        dengageEvent = DengageEvent.getInstance(applicationContext)
    }
}
