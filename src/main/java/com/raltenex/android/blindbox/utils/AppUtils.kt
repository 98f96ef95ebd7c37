/*
 * Reads the installed package's version; DownloadManager compares getVerCode with the offered
 * apkVersionCode.
 */
package com.raltenex.android.blindbox.utils

import android.content.Context

object AppUtils {
    fun getVerName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @Suppress("DEPRECATION")
    fun getVerCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
