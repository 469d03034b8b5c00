/*
 * Runs the launch screen. It plays a video from the app's resources, saves push and deep-link data
 * from the launching intent, makes sure service groups exist, and then sends the user to profile
 * selection or a login flow. onStart calls getServiceCall, which starts a Handler loop in
 * checkAnimationStatus. Every splashDuration milliseconds that loop copies remote config into
 * AppConfigSingleton and checks isSkip, which is set once the video has ended or failed. When it
 * is set, checkEcho asks the server through SplashController, and on success
 * startProfileSelectionActivity picks the next screen. The Siren update dialog and onStop both
 * pause the loop, through a shared flag and the shared handler.
 */
package com.obsalin.activity.SplashActivity

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import com.eggheadgames.siren.ISirenListener
import com.eggheadgames.siren.Siren
import com.eggheadgames.siren.SirenHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.activity.RepairActivity.RepairActivity
import com.obsalin.connection.RestControllerFactory
import com.obsalin.dialog.CheckOperationDialog.CheckOperationDialog
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.helper.AppConfigSingleton
import com.obsalin.helper.DynamicDialog
import com.obsalin.helper.LoginHelper
import com.obsalin.helper.NavigationHelper
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.EchoResponse
import com.obsalin.model.ServiceGroup
import com.obsalin.utils.DeepLinkManager
import com.obsalin.utils.ForceUpdate
import com.obsalin.utils.IDataListener
import com.obsalin.view.PlayerVideoView
import euromsg.com.euromobileandroid.EuroMobileManager
import org.json.JSONObject

class SplashActivity : BaseActivity() {
    private var isEcho = false
    /**
     * Built when the field is initialised, with this activity as its context; every echo request
     * goes through it.
     */
    private val splashController = SplashController(this)
    /**
     * Created in onCreateFinished, so calls made through ?. before then do nothing. This one
     * handler carries the single polling chain.
     */
    private var mHandler: Handler? = null
    /**
     * Delay in milliseconds between polling ticks, so with 2000 the video state is checked every
     * two seconds.
     */
    private var splashDuration = 2000.toLong()
    /**
     * Counts failed echo replies. It is never reset, so it covers every echo chain started while
     * this activity lives.
     */
    private var echoCount = 0
    private var isSirenDialogOpen = false
    /**
     * Set once the video completes or errors. Until then checkAnimationStatus keeps rescheduling
     * itself instead of calling checkEcho.
     */
    private var isSkip = false
    override fun onCreateFinished(savedInstance: Bundle?) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        mHandler = Handler()
        // When offline, only a warning toast is shown and no Siren listener is set. The polling
        // that onStart starts still runs.
        if (RestControllerFactory.isOnline(this)) {
            // Version "a.b.c" is encoded as a*1000 + b*100 + c*10
            var versionCode = 0
            // For "3.4.4" the loop adds 10^3*3, 10^2*4 and 10^1*4, giving 3000 + 400 + 40 = 3440,
            // which is logged and stored as a string.
            for (i in "3.4.4".split(".").toTypedArray().indices) {
                versionCode += (Math.pow(10.0, (3 - i).toDouble()) * Integer.parseInt(
                    "3.4.4".split(
                        "."
                    ).toTypedArray()[i]
                ).toDouble()).toInt()
            }
            Log.i("Version Code", versionCode.toString())
            AppcentApplication.clientPreferences.versionCode = versionCode.toString()
            // The first-open flag is cleared only here, so it stays set after any launch made
            // while offline.
            if (AppcentApplication.clientPreferences.isFirstOpen) {
                AppcentApplication.clientPreferences.isFirstOpen = false
            }
            // isSirenDialogOpen halts the checkAnimationStatus polling while the update dialog is
            // shown; cancelling it resumes the polling while the splash is still open.
            Siren.getInstance(this).setSirenListener(object : ISirenListener {
                override fun onShowUpdateDialog() {
                    isSirenDialogOpen = true
                }

                override fun onLaunchGooglePlay() {}
                override fun onCancel() {
                    isSirenDialogOpen = false
                    if (!isFinishing) checkAnimationStatus()
                }

                override fun onSkipVersion() {}
                override fun onError(e: Exception?) {}
                override fun onDetectNewVersionWithoutAlert(message: String?) {}
            })
        } else {
            splashController.showWarningToast("L\u00fctfen internet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz")
        }
    }

    /**
     * Retries the echo call straight from its own callback, with no delay. Failures 1 to 30 each
     * raise echoCount by one. The 31st failure finds echoCount at 30 and opens RepairActivity
     * instead. When offline, nothing is requested and the chain ends without navigating.
     */
    private fun checkEcho() {
        if (RestControllerFactory.isOnline(this)) {
            if (splashController != null)
                splashController.getEcho(object : IDataListener<EchoResponse?> {
                    override fun onDataLoaded(data: EchoResponse?) {
                        // A null reply or success false counts as a failure. SplashController also
                        // turns network failures into success false.
                        if (data != null && data.success) {
                            startProfileSelectionActivity()
                        } else {
                            if (echoCount == 30) {
                                RepairActivity.Companion.startActivity(this@SplashActivity)
                            } else {
                                echoCount++
                                Log.i("Exho Count", echoCount.toString())
                                checkEcho()
                            }
                        }
                    }
                })
        }
    }

    override fun onResume() {
        super.onResume()
        DemandDetailModel.Companion.newInstance.destroy()
        // The URI points at a raw resource in this package, and the video is set and started again
        // on every onResume.
        val uri: Uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.splash_video)
        try {
            findViewById<PlayerVideoView>(R.id.mVideoView).setVideoURI(uri)
            findViewById<PlayerVideoView>(R.id.mVideoView).start()
            findViewById<PlayerVideoView>(R.id.mVideoView).setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(p0: MediaPlayer?) {
                    isSkip = true
                }
            })
            // On error the view is hidden and isSkip is set, so a broken video does not hold up
            // the polling. Returning true marks the error as handled.
            findViewById<PlayerVideoView>(R.id.mVideoView).setOnErrorListener(object : MediaPlayer.OnErrorListener {
                override fun onError(p0: MediaPlayer?, p1: Int, p2: Int): Boolean {
                    findViewById<PlayerVideoView>(R.id.mVideoView).visibility = View.GONE
                    isSkip = true
                    return true
                }
            })
        } catch (e: Exception) {
        }
    }

    fun checkAnimationStatus() {
        // Clearing pending callbacks first keeps only one tick scheduled. Calls from onStart,
        // getServiceCall and the Siren onCancel therefore never run parallel chains.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler?.postDelayed(Runnable {
            if (SirenHelper.getInstance().configJson != null) {
                try {
                    // getJSONObject and getString throw when their key is missing, and the catch
                    // absorbs this. A missing dynamicDialog also skips the hygieneUrl assignment,
                    // because dynamicDialog is read first.
                    val reader = JSONObject(SirenHelper.getInstance().configJson)
                    val dynamicDialog = reader.getJSONObject("dynamicDialog")
                    val hygieneUrl = reader.getString("hygieneUrl")
                    val gson = Gson()
                    if (dynamicDialog != null) {
                        val lDynamicDialog: DynamicDialog =
                            gson.fromJson<DynamicDialog>(
                                dynamicDialog.toString(),
                                DynamicDialog::class.java
                            )
                        AppConfigSingleton.Companion.getInstance().dynamicDialog = lDynamicDialog
                    }
                    // Both branches write hygieneUrl, so each tick that parses the config replaces
                    // the stored value.
                    if (hygieneUrl != null && !hygieneUrl.isEmpty()) {
                        AppConfigSingleton.Companion.getInstance().hygieneUrl = hygieneUrl
                    } else {
                        AppConfigSingleton.Companion.getInstance().hygieneUrl = ""
                    }
                } catch (ignored: Exception) {
                }
            }
            if (!isSirenDialogOpen) {
                // If isSkip is still false, the video is still playing and the next tick is
                // scheduled another splashDuration later.
                if (isSkip) {
                    checkEcho()
                } else {
                    checkAnimationStatus()
                }
            }
        }, splashDuration)
    }

    /**
     * With no saved nextToken the user goes to profile selection and the splash finishes. A
     * non-guest customer logs in as a customer. Everyone else, guest customers included, logs in
     * as a serviceman. Only the first branch finishes this activity here.
     */
    fun startProfileSelectionActivity() {
        val token = AppcentApplication.clientPreferences.nextToken
        if (token == null || token.isEmpty()) {
            NavigationHelper.startProfileSelectionActivity(this)
            finish()
        } else if (AppcentApplication.clientPreferences.isCustomer && !AppcentApplication.clientPreferences.isCustomerGuest) {
            LoginHelper.loginToCustomer(this)
        } else {
            LoginHelper.loginToServiceman(this)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_splash
    }

    override fun initListeners() {}

    override fun onStart() {
        super.onStart()
        // A pushId extra is reported as read to EuroMobileManager.
        if (intent.getStringExtra("pushId") != null) {
            EuroMobileManager.sharedManager("Obsalin")
                .reportRead(intent.getStringExtra("pushId"))
        }
        // The three deep-link sources write the same field in order. A VIEW intent's data
        // therefore overrides a url extra, and a url extra overrides a mediaUrl extra.
        if (intent.getStringExtra("mediaUrl") != null && intent.getStringExtra(
                "mediaUrl"
            ) != ""
        ) {
            val url: String = intent.getStringExtra("mediaUrl").toString()
            Log.d("PUSHNOTIFICATIONURL", url)
            DeepLinkManager.shared.url = url
        }
        if (intent.getStringExtra("url") != null && intent.getStringExtra("url") != "" && intent.getStringExtra(
                "url"
            ).toString().startsWith("obsalin://app/")
        ) {
            val url: String = intent.getStringExtra("url").toString()
            DeepLinkManager.shared.url = url
        }
        if (intent.dataString != null && Intent.ACTION_VIEW == intent.action) {
            DeepLinkManager.shared.url = intent.dataString
        }
        // Runs on every onStart; each start restarts the one polling chain that onStop halts.
        ForceUpdate(this)
        getServiceCall()
    }

    override fun onStop() {
        super.onStop()
        // Only the pending tick is dropped. An echo request already in flight still delivers its
        // reply and can still navigate.
        mHandler?.removeCallbacksAndMessages(null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.i("Tag", "Splash new intent")
    }

    /**
     * With stored service groups the polling starts at once. Otherwise the groups are fetched, and
     * an empty result shows a retry dialog whose confirm button calls this method again. Cancel
     * leaves the splash waiting with no polling running.
     */
    fun getServiceCall() {
        val serviceData = AppcentApplication.clientPreferences.serviceData
        if (serviceData != null && serviceData
                .size > 0
        ) {
            checkAnimationStatus()
        } else {
            ServiceHelper.getServices(
                this,
                false,
                object : IDataListener<List<ServiceGroup>> {
                    override fun onDataLoaded(data: List<ServiceGroup>) {
                        if (data.size > 0) {
                            checkAnimationStatus()
                        } else {
                            CheckOperationDialog(this@SplashActivity,
                                "Veriler Y\u00fcklenemedi", "TEKRAR DENE", null,
                                object : CheckOperationDialog.OnActionListener {
                                    override fun onDone() {
                                        getServiceCall()
                                    }

                                    override fun onCancel() {}
                                }).show()
                        }
                    }
                })
        }
    }
}
