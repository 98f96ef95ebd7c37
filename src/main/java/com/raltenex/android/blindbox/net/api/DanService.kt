package com.raltenex.android.blindbox.net.api

import com.raltenex.android.blindbox.bean.CheckOutResult
import com.raltenex.android.blindbox.bean.Dan
import com.raltenex.android.blindbox.bean.SendBulletChat
import com.raltenex.android.blindbox.net.BaseResponse
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Declares listing and sending of Dan entries for a series, plus an order checkout post. Each
 * returns a Single of BaseResponse.
 */
interface DanService {
    /**
     * Leaving type at its null default drops it from the query string. page and pageSize have no
     * default and must be given.
     */
    @GET("v1/dan/list")
    fun getDanList(
        @Query("series_id") seriesId: Long,
        @Query("in_page") inPage: String,
        @Query("type") type: Int? = null,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Single<BaseResponse<List<Dan>>>

    @FormUrlEncoded
    @POST("v1/dan/send")
    fun sendBulletChat(
        @Field("user_id") userID: Long,
        @Field("series_id") seriesID: Long,
        @Field("content") content: String,
    ): Single<BaseResponse<SendBulletChat>>

    @FormUrlEncoded
    @POST("v1/order/checkout")
    fun getCheckOutOrder(
        @Field("user_id") user_id: Long,
        @Field("items") items: String
    ): Single<BaseResponse<CheckOutResult>>
}
