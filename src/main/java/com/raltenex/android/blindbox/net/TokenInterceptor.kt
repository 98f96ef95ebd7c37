package com.raltenex.android.blindbox.net

import cn.hukecn.utils.Preference
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class TokenInterceptor: Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The first attempt always goes out unchanged; only a 401 leads to the refresh and retry.
        val pre_response = chain.proceed(request)
        pre_response.body()
        var response: Response? = null

        // http请求，状态码 401 返回了：UnAuthorized
        if (pre_response.code() == 401) {
            var username by Preference("username", "")
            var password by Preference("password", "")
            var token by Preference("token", "")

            // blockingFirst holds the OkHttp thread until the token request emits. A refresh that
            // cannot be sent, errors or completes empty fails this request with an IOException.
            val reponse = try {
                ApiRepo.requestForToken(username, password).blockingFirst()
            } catch (e: RuntimeException) {
                throw IOException(e)
            }


            // The Preference delegate reads token here, after the refresh call. The original
            // request is then resent with the Bearer header.
            if (reponse.err_code == 0) {
                // 成功
                response = chain.proceed(
                    chain.request().newBuilder().addHeader(
                        "Authorization", "Bearer ${token}"
                    ).build()
                )
            }
            // A refresh that answers an error code fails the request as well.
            return response ?: throw IOException(reponse.err_msg)
        } else {
            return pre_response
        }
    }

    private fun requestLogin(userName: String, password: String) {

    }
}
