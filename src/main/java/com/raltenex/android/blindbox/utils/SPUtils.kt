package com.raltenex.android.blindbox.utils

import android.content.Context
import android.content.SharedPreferences

object SPUtils {
    private var sp: SharedPreferences? = null

    /** Opens the preferences file [name] that later reads and writes go to. */
    fun init(context: Context, name: String) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
}
