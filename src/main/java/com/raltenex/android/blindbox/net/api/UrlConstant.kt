/*
 * Holds the root URL that the Retrofit services' relative paths resolve against.
 */
package com.raltenex.android.blindbox.net.api

object UrlConstant {
    const val BASE_URL = "https://203.0.113.10:23344/"
}
