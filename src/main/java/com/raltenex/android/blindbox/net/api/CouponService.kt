package com.raltenex.android.blindbox.net.api

import com.raltenex.android.blindbox.bean.CouponItem
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Declares one coupon request. Its Single yields a bare list of CouponItem with no BaseResponse
 * wrapper.
 */
interface CouponService {
    // 领取新手大礼包
    @GET("v1/coupon/new")
    fun getNewCoupon(
        @Query("user_id") user_id: String
    ): Single<List<CouponItem>>
}
