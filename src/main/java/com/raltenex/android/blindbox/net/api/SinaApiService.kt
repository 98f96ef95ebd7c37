/*
 * Retrofit declaration of the Weibo users/show call; each parameter becomes one query string
 * entry.
 */
package com.raltenex.android.blindbox.net.api

import com.raltenex.android.blindbox.bean.SinaUserInfo
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface SinaApiService {
    @GET("users/show.json")
    fun getSinaUserInfo(
        @Query("access_token") access_token: String,
        @Query("uid") uid: String,
        @Query("screen_name") screen_name: String
    ): Observable<SinaUserInfo>
}
