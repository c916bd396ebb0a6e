package beltanex.android.app.helpers

import android.content.Context
import android.content.SharedPreferences
import privaza.android.baselib.cart.AppLog

/**
 * Holds two SharedPreferences files; build it through the companion so every caller shares one
 * instance and one pair of editors.
 */
class AppPreferences private constructor(context: Context) {

    // Default SharedPreferences instance for general app data
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        context.packageName, Context.MODE_PRIVATE
    )

    // Specific SharedPreferences instance for user data
    private val userPref: SharedPreferences = context.getSharedPreferences(
        "user_new_basic_details", Context.MODE_PRIVATE
    )

    // Editors for each SharedPreferences instance
    private val defaultEditor: SharedPreferences.Editor = sharedPreferences.edit()
    /**
     * Editors are created once and reused, so each write goes through the same editor object
     * rather than a fresh edit().
     */
    private val userEditor: SharedPreferences.Editor = userPref.edit()

    /**
     * The constructor is private, so the companion's get(context) is the only way to obtain an
     * instance; the first context passed wins.
     */
    companion object : SingletonHolder<AppPreferences, Context>(::AppPreferences)

    // Save a string into the default SharedPreferences
    fun saveString(key: String, value: String) {
        AppLog.log("TAG", " <<< key >>> $key >>> value <<<  $value")
        defaultEditor.putString(key, value)
        defaultEditor.apply()
    }

    // Retrieve a string from the default SharedPreferences with a default value
    fun getString(key: String, defaultValue: String): String {
        // The non-null default means the result is never null here, so the assertion only guards
        // the platform type.
        return sharedPreferences.getString(key, defaultValue)!!
    }

    // Retrieve a string from the user-specific SharedPreferences with a default value
    fun getUserString(key: String, defaultValue: String): String {
        return userPref.getString(key, defaultValue)!!
    }
}
