/*
 * Lazily builds a Retrofit service against a fixed remote base URL and wraps its two calls: the
 * exchange of a code for a token, and the user-info lookup. Both pass their arguments straight
 * through and compose each Observable with SchedulerUtils.ioToMain.
 */
package com.raltenex.android.blindbox.net

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.raltenex.android.blindbox.bean.AccessToken
import com.raltenex.android.blindbox.bean.WxUserInfo
import com.raltenex.android.blindbox.net.api.WxApiService
import io.reactivex.Observable
import retrofit2.http.Query

object WxApiRepo {
    private val wxApiService: WxApiService by lazy {
        RetrofitServiceManager
            .newInstance("https://api.weixin.qq.com")
            .create(WxApiService::class.java)
    }


    /**
     * Arguments are forwarded by position, so callers must keep code and authorization_code in
     * this order.
     */
    fun getAccessToken(
        appid: String,
        secret: String,
        code: String,
        authorization_code: String
    ): Observable<AccessToken> =
        wxApiService.getAccessToken(appid, secret, code, authorization_code)
            .compose(SchedulerUtils.ioToMain())

    fun getWxUserInfo(@Query("access_token") access_token: String, @Query("openid") openid: String):
            Observable<WxUserInfo> =
        wxApiService.getWxUserInfo(access_token, openid)
            .compose(SchedulerUtils.ioToMain())
}
