package com.obsalin.activity

import com.obsalin.AppTest
import com.obsalin.activity.ProfileSelectionActivity.ProfileSelectionActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun cleanInstallReachesProfileSelection() {
        assertTrue(launch() is ProfileSelectionActivity)
    }
}
