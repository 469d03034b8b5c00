package com.obsalin.activity

import com.obsalin.AppTest
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.activity.ProfileSelectionActivity.ProfileSelectionActivity
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun cleanInstallReachesProfileSelection() {
        assertTrue(launch() is ProfileSelectionActivity)
    }

    @Test
    fun storedLoginsReachTheirMainPages() {
        login(seedUser(newPhone(), customer = true), customer = true)
        assertTrue(launch() is CustomerMainPageActivity)
        assertTrue(login(seedUser(newPhone(), customer = false), customer = false) is ServicemanMainPageActivity)
        assertTrue(launch() is ServicemanMainPageActivity)
    }
}
