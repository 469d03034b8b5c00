/*
 * Checks where the splash routes the app in three cases: a clean install, stored customer and
 * serviceman logins, and a backend in maintenance or returning an error status. Each test drives
 * the real screens through the AppTest helpers against BackendServer. The failure test resets the
 * server's flags in finally, since BackendServer is started once and shared by every test in the
 * JVM.
 */
package com.obsalin.activity

import android.view.View
import android.widget.TextView
import android.widget.VideoView
import backend.BackendServer
import com.obsalin.AppTest
import com.obsalin.R
import com.obsalin.activity.RepairActivity.RepairActivity
import com.obsalin.activity.SplashActivity.SplashActivity
import com.obsalin.activity.shell.Shell
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.activity.ProfileSelectionActivity.ProfileSelectionActivity
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun cleanInstallReachesProfileSelection() {
        assertTrue(launch() is ProfileSelectionActivity)
    }

    @Test
    fun storedLoginsReachTheirMainPages() {
        // Logging in leaves a session behind, so the launch that follows routes by it instead of
        // starting as a fresh install.
        login(seedUser(newPhone(), customer = true), customer = true)
        assertTrue(launch() is CustomerMainPageActivity)
        // The serviceman login replaces the customer session, so the next launch must reach the
        // serviceman page.
        assertTrue(login(seedUser(newPhone(), customer = false), customer = false) is ServicemanMainPageActivity)
        assertTrue(launch() is ServicemanMainPageActivity)
    }

    @Test
    fun serverInMaintenanceOffersARetryThenTheRepairScreen() {
        // Set before the splash starts, so its first backend calls fail.
        BackendServer.maintenance = true
        try {
            val splash = start(SplashActivity::class.java)
            shadowOf(splash.findViewById<VideoView>(R.id.mVideoView)).onCompletionListener.onCompletion(null)
            waitFor(what = "the retry dialog") { Shell.shown(R.id.rlDone).isNotEmpty() }
            // single() fails if more than one retry dialog is showing.
            val dialog = Shell.shown(R.id.rlDone).single()
            assertEquals("Veriler Yüklenemedi", dialog.findViewById<TextView>(R.id.tvMessage).text.toString())
            assertEquals("TEKRAR DENE", dialog.findViewById<TextView>(R.id.tvDone).text.toString())
            // Cleared before tapping retry, so the retried calls succeed and the app can route
            // onward.
            BackendServer.maintenance = false
            dialog.findViewById<View>(R.id.rlDone).performClick()
            waitFor(what = "the retry to route") { shadowOf(app).peekNextStartedActivity() != null }
            assertTrue(next() is ProfileSelectionActivity)

            BackendServer.maintenance = true // the services are cached now; 31 echoes fail
            assertTrue(launch() is RepairActivity)
            BackendServer.maintenance = false
            BackendServer.outage = 503 // so do 31 echoes that the gateway answers with an error status
            // The same launch, this time answered with a 503 status instead of maintenance, must
            // land on the same screen.
            assertTrue(launch() is RepairActivity)
        } finally {
            // Without this reset, a failed assertion would leave the shared server failing for
            // every later test.
            BackendServer.maintenance = false
            BackendServer.outage = null
        }
    }
}
