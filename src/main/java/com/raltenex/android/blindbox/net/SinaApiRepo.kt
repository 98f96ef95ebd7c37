/*
 * Exposes one user-info lookup against a fixed remote base URL, forwarding the token, uid and
 * screen name to SinaApiService and composing the result with SchedulerUtils.ioToMain.
 */
package com.raltenex.android.blindbox.net

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.raltenex.android.blindbox.bean.SinaUserInfo
import com.raltenex.android.blindbox.net.api.SinaApiService
import io.reactivex.Observable

object SinaApiRepo {
    /**
     * Created on first use and then reused by every call.
     */
    private val sinaApiService: SinaApiService by lazy {
        RetrofitServiceManager
            .newInstance("https://api.weibo.com/2/")
            .create(SinaApiService::class.java)
    }


    fun getSinaUserInfo(access_token: String, uid: String, screen_name: String):
            Observable<SinaUserInfo> =
        sinaApiService.getSinaUserInfo(access_token, uid, screen_name)
            .compose(SchedulerUtils.ioToMain())
}
