/*
 * Each newInstance call builds its own OkHttpClient, adding LoggingInterceptor and 30-second
 * timeouts.
 */
package com.raltenex.android.blindbox.net

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds a Retrofit for a third-party host (Gson bodies, RxJava2 calls).
 */
object RetrofitServiceManager {
    /**
     * Retrofit rejects a baseUrl that does not end in '/', and relative paths such as
     * users/show.json resolve against it.
     */
    fun newInstance(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(
            OkHttpClient.Builder()
                .addInterceptor(LoggingInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        )
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
