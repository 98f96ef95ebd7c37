/*
 * Declares the login POST, which sends the params map as the request body through the configured
 * converter.
 */
package com.raltenex.android.blindbox.net.api

import com.raltenex.android.blindbox.net.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    @POST("api/user/login")
    fun login(
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): Observable<BaseResponse<String>>
}
