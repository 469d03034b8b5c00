package com.obsalin.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * Reads and writes the app's SharedPreferences file. Objects are stored as Gson JSON strings.
 */
open class PreferencesManager(context: Context) {
    private val preferences: SharedPreferences =
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** The stored string, or defaultValue when the key is missing. */
    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    /** The stored string, or null when the key is missing. */
    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getBooleanValue(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    /** The stored int, or null when the key is missing. */
    fun getInt(key: String): Int? = if (preferences.contains(key)) preferences.getInt(key, 0) else null

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    /** The object stored as JSON under key, or null when the key is missing or empty. */
    fun <T> getObject(key: String, type: Class<T>): T? {
        val json = getString(key)
        return if (json.isNullOrEmpty()) null else Gson().fromJson(json, type)
    }

    fun putObject(key: String, value: Any) = putString(key, Gson().toJson(value))

    fun clearKey(key: String) = preferences.edit().remove(key).apply()

    /** Removes every key of this preferences file. */
    fun clearSharedPreferences() = preferences.edit().clear().apply()

    companion object {
        private const val PREFERENCES_NAME = "ObsalinPreferences"
    }
}
