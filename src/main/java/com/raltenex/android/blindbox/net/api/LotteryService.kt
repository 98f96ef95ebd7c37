package com.raltenex.android.blindbox.net.api

import com.raltenex.android.blindbox.bean.LotteryHistory
import com.raltenex.android.blindbox.bean.UserLotteryHistory
import com.raltenex.android.blindbox.net.BaseResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Declares two lottery history reads for a series: one unpaged across all users and one paged for
 * a single user.
 */
interface LotteryService {
    @GET("v1/lottery/history")
    fun getLotteryHistory(@Query("series_id") seriesId: Long): Single<BaseResponse<List<LotteryHistory>>>

    /**
     * pageSize defaults to 20 for Kotlin callers, so passing only page asks for 20 entries.
     */
    @GET("v1/lottery/user-history")
    fun getUserLotteryHistory(
        @Query("user_id") user_id: Long,
        @Query("series_id") seriesId: Long,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 20): Single<BaseResponse<List<UserLotteryHistory>>>
}
