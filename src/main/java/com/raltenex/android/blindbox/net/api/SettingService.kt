/*
 * Declares the Retrofit endpoints for server settings, avatar upload, login images, VIP info and
 * update checks; each reply is parsed into BaseResponse and emitted once through a Single.
 */
package com.raltenex.android.blindbox.net.api

import com.raltenex.android.blindbox.bean.ImageBean
import com.raltenex.android.blindbox.bean.Setting
import com.raltenex.android.blindbox.bean.UpdateInfo
import com.raltenex.android.blindbox.bean.VIPInfo
import com.raltenex.android.blindbox.net.BaseResponse
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface SettingService {

    @GET("v1/server/setting")
    fun getSetting(): Single<BaseResponse<Setting>>

    @Multipart
    @POST("v1/user/update-avatar")
    fun updateAvatar(@Part("field") field: RequestBody, @Part("user_id") userId: RequestBody, @Part data: MultipartBody.Part): Single<BaseResponse<String>>

    @GET("v1/login-image/all")
    fun getLoginBacImage(): Single<BaseResponse<List<ImageBean>>>

    @GET("v1/vip/info")
    fun queryVIPInfo(@Query("user_id") userID: Long): Single<BaseResponse<VIPInfo>>

    /**
     * Kotlin callers may omit platform and channel_id to get the defaults shown; version must
     * always be given.
     */
    @GET("v1/app-update/last")
    fun queryUpdateInfo(@Query("platform") platform: String = "android",
                        @Query("version") version: String,
                        @Query("channel_id") channelId: Long = 3L): Single<BaseResponse<UpdateInfo>>

}
