/*
 * Builds the username/password form for RetrofitManager.service.login, always sending type
 * "third", and returns the response stream for callers to subscribe to.
 */
package com.raltenex.android.blindbox.net

import com.hazz.kotlinmvp.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils

import io.reactivex.Observable

import java.util.HashMap

/**
 * Api接口数据仓库
 */
object ApiRepo {
    /**
     * 用户登录
     */
    fun requestForLogin(userName: String,password: String): Observable<BaseResponse<String>> {
        val paramsMap: MutableMap<String, Any> = HashMap()
        paramsMap["username"] = userName
        paramsMap["password"] = password
        paramsMap["type"] = "third"
        return RetrofitManager.service.login(paramsMap)
                    .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Sends the same request as requestForLogin but skips ioToMain, so the caller chooses the
     * threads.
     */
    fun requestForToken(userName: String,password: String): Observable<BaseResponse<String>> {
        val paramsMap: MutableMap<String, Any> = HashMap()
        paramsMap["username"] = userName
        paramsMap["password"] = password
        paramsMap["type"] = "third"
        return RetrofitManager.service.login(paramsMap)
    }
}
