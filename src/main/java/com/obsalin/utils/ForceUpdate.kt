/*
 * Creating an instance at once runs a Siren version check for the activity, taking the version
 * JSON address from the obsalin.forceUpdateUrl system property or a default.
 */
package com.obsalin.utils

import android.app.Activity
import com.eggheadgames.siren.Siren
import com.eggheadgames.siren.SirenVersionCheckType
import com.facebook.FacebookSdk

class ForceUpdate(
        var activity: Activity) {
    init {
        Siren.getInstance(FacebookSdk.getApplicationContext())
                .checkVersion(activity, SirenVersionCheckType.IMMEDIATELY, System.getProperty("obsalin.forceUpdateUrl") ?: "https://updates.example/api/ForceJSON/force.json")
    }
}
