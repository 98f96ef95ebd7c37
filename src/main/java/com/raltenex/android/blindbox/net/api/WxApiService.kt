/*
 * Retrofit calls for WeChat OAuth. getAccessToken exchanges an authorization code for an
 * AccessToken. getWxUserInfo then fetches the profile with the token and openid.
 */
package com.raltenex.android.blindbox.net.api

import com.raltenex.android.blindbox.bean.AccessToken
import com.raltenex.android.blindbox.bean.WxUserInfo
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface WxApiService {
    @GET("sns/oauth2/access_token")
    fun getAccessToken(
        @Query("appid") appid: String,
        @Query("secret") secret: String,
        @Query("code") code: String,
        @Query("grant_type") grant_type: String
    ): Observable<AccessToken>

    @GET("sns/userinfo")
    fun getWxUserInfo(@Query("access_token") access_token: String, @Query("openid") openid: String): Observable<WxUserInfo>
}
