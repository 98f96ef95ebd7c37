/*
 * Works as a Kotlin property delegate backed by SharedPreferences. getValue picks the typed getter
 * from the runtime class of default, and setValue picks the putter from the runtime class of
 * value. Only String, Boolean, Long and Int are accepted; anything else throws
 * IllegalArgumentException.
 */
package cn.hukecn.utils

import android.content.Context
import android.content.SharedPreferences
import com.raltenex.android.blindbox.MyApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property stored under [name] in the app's "blindbox" preferences, read on every access.
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        /**
         * Fetched afresh on every access, so MyApplication.instance must already be set when a
         * delegated property is first read or written.
         */
        private val prefs: SharedPreferences
            get() = MyApplication.instance.getSharedPreferences("blindbox", Context.MODE_PRIVATE)

        fun clearPreference() {
            prefs.edit().clear().apply()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // For example, a delegate built with default 0L reads with getLong, and the result is cast
        // back to T unchecked.
        when (default) {
            is String -> getString(name, default)
            is Boolean -> getBoolean(name, default)
            is Long -> getLong(name, default)
            is Int -> getInt(name, default)
            else -> throw IllegalArgumentException("Unsupported preference type for $name")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        when (value) {
            is String -> editor.putString(name, value)
            is Boolean -> editor.putBoolean(name, value)
            is Long -> editor.putLong(name, value)
            is Int -> editor.putInt(name, value)
            else -> throw IllegalArgumentException("Unsupported preference type for $name")
        }
        // apply() commits in memory at once and writes to disk asynchronously, so a read right
        // after sees the new value.
        editor.apply()
    }
}
