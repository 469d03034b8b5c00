package com.obsalin

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obsalin.activity.LoginActivity.LoginActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import android.widget.VideoView
import com.obsalin.activity.SplashActivity.SplashActivity
import com.obsalin.connection.RestControllerFactory
import com.squareup.picasso.Picasso
import org.junit.After
import org.junit.Before
import com.squareup.picasso.OkHttp3Downloader
import okhttp3.HttpUrl
import backend.BackendServer
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.TimeUnit

/** The device's geocoder (the host's part of a GPS location): it names [address] for any fix. */
@Implements(Geocoder::class)
class DeviceGeocoder {
    companion object { var address: Address? = null }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = listOfNotNull(address)
}

/**
 * Base of the app's tests: the app runs against the backend stand-in, started once for the JVM
 * on 127.0.0.1, and the host's part (starting the activity an Intent names, letting the main
 * looper run while the stand-in answers) is done here.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        const val PASSWORD = "Sifre1234"
        private var phones = 5320000000L

        /** A phone number no other test has used. */
        fun newPhone() = (++phones).toString()

        init {
            // The device's VM name, which Retrofit reads to deliver its callbacks on the main looper.
            System.setProperty("java.vm.name", "Dalvik")
            if (BackendServer.baseUrl == null) BackendServer.start(0)
            // OBSALIN_LOG=1 shows the app's log on stdout
            if (System.getenv("OBSALIN_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        }
    }

    val app get() = RuntimeEnvironment.getApplication()

    /**
     * The CDN hosts of the app's photo URLs (https://cdn.images.example/resize/...) resolve, as a
     * hosts file would make them, to the stand-in, which serves a photo at any path ending in its id.
     */
    @Before
    fun cdnHostsToStandIn() {
        val standIn = HttpUrl.get(BackendServer.baseUrl!!)
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url()
            chain.proceed(if (!url.host().startsWith("cdn")) chain.request() else chain.request().newBuilder()
                .url(url.newBuilder().scheme(standIn.scheme()).host(standIn.host()).port(standIn.port()).build()).build())
        }.build()
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }
            .set(null, Picasso.Builder(app).downloader(OkHttp3Downloader(client)).build())
    }

    /**
     * Android starts each run in a new process; here the JVM stays, so the calls still in flight
     * are let finish (a late answer would land in the next test; what it does to the screens the
     * test left is not this test's result) and Picasso's singleton goes.
     */
    @After
    fun endProcess() {
        for (attempt in 1..5) try { settle(); break } catch (e: Throwable) {}
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Starts the app from its launcher (or with [intent]), plays the splash video to its end and
     * returns the screen the app routes to.
     */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): Activity {
        shadowOf(app).clearNextStartedActivities()
        val splash = start(SplashActivity::class.java, intent)
        shadowOf(splash.findViewById<VideoView>(R.id.mVideoView)).onCompletionListener.onCompletion(null)
        waitFor(30, "the splash to route") { shadowOf(app).peekNextStartedActivity() != null }
        return next()
    }

    /** Lets the main looper (and its clock) run until [condition] holds, or fails after [seconds]. */
    fun waitFor(seconds: Int = 10, what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Waits, as a user does, until the page has loaded: no backend call in flight for a while. */
    fun settle() {
        val client = RestControllerFactory::class.java.getDeclaredField("client").apply { isAccessible = true }.get(RestControllerFactory) as OkHttpClient
        var quiet = 0
        waitFor(what = "the page to load") {
            if (client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0) quiet++ else quiet = 0
            quiet > 3
        }
    }

    /** Starts an activity as Android would for [intent]. */
    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()

    /** Starts the activity that the app asked for last, as Android would. */
    fun next(): Activity {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity was started")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Posts [body] to the backend stand-in as the app does; the tests' way to put data there. */
    fun post(path: String, body: Map<String, Any?>, bearer: String? = null): JsonObject {
        val request = Request.Builder().url(BackendServer.baseUrl + "api/api/" + path)
            .post(RequestBody.create(MediaType.parse("application/json"), Gson().toJson(body)))
        bearer?.let { request.header("Authorization", "Bearer $it") }
        OkHttpClient().newCall(request.build()).execute().use {
            return JsonParser().parse(it.body()!!.string()).asJsonObject
        }
    }

    /** Posts [body] to the stand-in with the session the app holds now, to read back what it sent. */
    fun asApp(path: String, body: Map<String, Any?> = emptyMap()) = AppcentApplication.clientPreferences.let {
        post(path, body + ("AccessToken" to it.accessToken), it.nextToken) }

    /** Registers and activates a user on the stand-in, as the app's sign-up and SMS code leave one. */
    fun seedUser(phone: String, customer: Boolean, password: String = PASSWORD, firstName: String = "Ayşe",
                 serviceIds: List<String> = listOf("Ab1Cd2Ef3Gh=")): String {
        val role = if (customer) "customer" else "serviceman"
        val token = post(if (customer) "customer/Signup" else "Serviceman/Signup", mapOf("PhoneNumber" to phone,
            "Password" to password, "FirstName" to firstName, "LastName" to "Yılmaz", "Email" to "$phone@example.com",
            "CityId" to "k3Jd8sQwPzE=", "CountyId" to "Wm1Zq0rT5xA=", "ServiceIds" to serviceIds))["Token"].asString
        post("$role/ActivationCode/Send", mapOf("AccessToken" to token))
        post("$role/ActivationCode/Verify", mapOf("AccessToken" to token, "ActivationCode" to BackendServer.lastCode(phone)))
        if (!customer) {
            // the online survey, answered right, makes the serviceman a member
            post("serviceman/AnswerQuestions", mapOf("AccessToken" to token, "Type" to 2, "ServiceId" to 101, "Answer" to "1|2|2|1"))
            post("serviceman/ServicemanSituation/Search", mapOf("AccessToken" to token))
        }
        return phone
    }

    /** Logs in through the app's login screen, opened over another of its screens, and returns the screen it opens. */
    fun login(phone: String, customer: Boolean, password: String = PASSWORD): Activity {
        AppcentApplication.clientPreferences.isCustomer = customer // the role chosen on profile selection
        shadowOf(app).clearNextStartedActivities()
        val login = start(LoginActivity::class.java, Intent().putExtra("isCustomer", customer))
        shadowOf(login).setIsTaskRoot(false)
        login.findViewById<EditText>(R.id.etPhone).setText(phone)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<View>(R.id.tvLogin).performClick()
        waitFor(what = "the login to finish") { login.isFinishing || shadowOf(app).peekNextStartedActivity() != null }
        return if (shadowOf(app).peekNextStartedActivity() != null) next() else login
    }

    /** The texts of the visible TextViews under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
