package com.raltenex.android.blindbox.net

import com.orhanobut.logger.Logger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request line and the response; the body is peeked, so the caller can still read it.
 */
class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        Logger.d("--> ${request.method()} ${request.url()}")
        val response = chain.proceed(request)
        val tookMs = (System.nanoTime() - start) / 1_000_000
        Logger.d("<-- ${response.code()} ${request.url()} (${tookMs}ms)\n${response.peekBody(1024 * 1024).string()}")
        return response
    }
}
