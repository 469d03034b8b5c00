/*
 * Keeps one shared config object, created on first request, whose DynamicDialog and hygieneUrl
 * fields callers read and overwrite.
 */
package com.obsalin.helper

open class AppConfigSingleton {
    var dynamicDialog: DynamicDialog
    var hygieneUrl: String

    init {
        dynamicDialog = DynamicDialog()
        hygieneUrl = ""
    }

    companion object {
        private var instance: AppConfigSingleton? = null
        /**
         * After the first call, returns that same object, so changes made through it are seen by
         * every caller.
         */
        fun getInstance(): AppConfigSingleton {
            if (instance == null) {
                instance = AppConfigSingleton()
            }
            return instance!!
        }
    }
}
