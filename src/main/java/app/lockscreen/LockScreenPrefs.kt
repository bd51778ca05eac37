/*
 * Writes strings to the private LOCK_SCREEN_PREF preferences file, opened lazily from the
 * application context on first use; apply() saves in the background without waiting.
 */
package app.lockscreen

import android.content.Context
import android.content.SharedPreferences
import com.pelmetro.callfilter.MyApplication

object LockScreenPrefs {
    val sharedPreference: SharedPreferences by lazy {
        MyApplication.getContext().getSharedPreferences("LOCK_SCREEN_PREF", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun saveString(key: String, value: String) {
        sharedPreference.edit().putString(key, value).apply()
    }
}
