package com.raltenex.android.blindbox.utils

import android.content.Context

object GetJsonDataUtil {
    /** The whole text of the asset [fileName]. */
    fun getJson(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }
}
