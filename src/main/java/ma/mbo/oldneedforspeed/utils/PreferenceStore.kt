/*
 * Reads and writes single booleans and ints in one SharedPreferences file named after the package,
 * opened in private mode on every call.
 */
package ma.mbo.oldneedforspeed.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, preferred speed and high scores, kept in its SharedPreferences so that
 * every screen reads what another stored, across restarts.
 */
object PreferenceStore {

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        preferences(context).getBoolean(key, defaultValue)

    fun setBoolean(context: Context, key: String, value: Boolean) {
        // apply updates the in-memory values at once and writes to disk later, so a get that
        // follows immediately already sees the new value.
        preferences(context).edit().putBoolean(key, value).apply()
    }

    fun getInt(context: Context, key: String, defaultValue: Int): Int =
        preferences(context).getInt(key, defaultValue)

    fun setInt(context: Context, key: String, value: Int) {
        preferences(context).edit().putInt(key, value).apply()
    }
}
