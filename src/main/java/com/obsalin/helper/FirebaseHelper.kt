/*
 * Logs a named analytics event with no parameters, skipped when the build's test-mode flag is set.
 */
package com.obsalin.helper

import com.obsalin.AppcentApplication
import com.obsalin.BuildConfig

fun LogFirebaseEvent(event: String) {
    if (!BuildConfig.IS_TEST_MODE) {
        AppcentApplication.mFirebaseAnalytics.logEvent(event, null)
    }
}
