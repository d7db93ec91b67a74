/*
 * Reads and writes strings in one private preferences file named by SAVE_FILE; each call fetches
 * that file from the given context.
 */
package com.taptap.payment.core.utils

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesHelper {
    const val SAVE_FILE = "tap_payment_settings_prefs.xml"

    @JvmStatic
    fun getString(context: Context, key: String?, defValue: String?): String? {
        return getDefaultSP(context).getString(key, defValue)
    }

    @JvmStatic
    fun putStringWithApplying(context: Context, key: String?, value: String?) {
        // apply() returns at once and writes to disk in the background; a null value removes the
        // key.
        getDefaultSP(context).edit().putString(key, value).apply()
    }

    private fun getDefaultSP(context: Context): SharedPreferences {
        return context.getSharedPreferences(SAVE_FILE, Context.MODE_PRIVATE)
    }
}
