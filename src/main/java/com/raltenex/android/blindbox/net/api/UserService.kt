/*
 * Declares the Retrofit endpoints for login, profile, favourites, coupons, addresses, messages,
 * search, support, feedback, recharge and VIP status. Most calls identify the user by a user_id
 * query or field. Each reply is parsed into BaseResponse and emitted through a Single; only the
 * SNS login and the Alipay auth string use Observable. Paged lists take page and pageSize queries.
 */
package com.raltenex.android.blindbox.net.api

import com.raltenex.android.blindbox.bean.AddressItem
import com.raltenex.android.blindbox.bean.AddressResult
import com.raltenex.android.blindbox.bean.CollectItem
import com.raltenex.android.blindbox.bean.Coupon
import com.raltenex.android.blindbox.bean.CouponItem
import com.raltenex.android.blindbox.bean.FeedBackResult
import com.raltenex.android.blindbox.bean.Invitation
import com.raltenex.android.blindbox.bean.MessageItem
import com.raltenex.android.blindbox.bean.Mobile
import com.raltenex.android.blindbox.bean.PriceIndex
import com.raltenex.android.blindbox.bean.ReChargeAliOrder
import com.raltenex.android.blindbox.bean.ReChargeWxOrder
import com.raltenex.android.blindbox.bean.RechargeOrderStatus
import com.raltenex.android.blindbox.bean.SearchIndex
import com.raltenex.android.blindbox.bean.SupportItem
import com.raltenex.android.blindbox.bean.SupportItemDetail
import com.raltenex.android.blindbox.bean.UnReadCount
import com.raltenex.android.blindbox.bean.UserHomePage
import com.raltenex.android.blindbox.bean.UserIndex
import com.raltenex.android.blindbox.bean.UserInfo
import com.raltenex.android.blindbox.bean.VIPStatus
import com.raltenex.android.blindbox.net.BaseResponse
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserService {

    @GET("v1/user/send-captcha")
    fun sendVerificationCode(@Query("mobile") mobile: String): Single<BaseResponse<String>>

    @FormUrlEncoded
    @POST("v1/user/login-by-mobile")
    fun loginByMobile(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<BaseResponse<UserInfo>>

    /**
     * Follows the same form-map rules as loginByMobile, but is delivered as an Observable rather
     * than a Single.
     */
    @FormUrlEncoded
    @POST("v1/user/login-by-sns")
    fun loginByWebChat(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<UserInfo>>

    @GET("v1/user/ali-auth-string")
    fun getAliAuthStr(): Observable<BaseResponse<String>>

    @GET("v1/user/index")
    fun getUserIndex(@Query("user_id") userID: Long): Single<BaseResponse<UserIndex>>

    /**
     * page and pageSize pass straight through as query values; no bounds are checked here.
     */
    @GET("v1/collect/list")
    fun getCollectList(@Query("user_id") userID: Long, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Single<BaseResponse<List<CollectItem>>>

    /**
     * Cancelling and adding a favourite are both GETs keyed by user_id and series_id, and both
     * answer with an Int.
     */
    @GET("v1/collect/cancel")
    fun cancelCollect(@Query("user_id") userID: Long, @Query("series_id") seriesId: Long): Single<BaseResponse<Int>>

    @GET("v1/collect/add")
    fun addCollect(@Query("user_id") userID: Long, @Query("series_id") seriesId: Long): Single<BaseResponse<Int>>

    @GET("v1/support/view")
    fun getSupportDetail(@Query("support_id") supportID: Long): Single<BaseResponse<SupportItemDetail>>

    @GET("v1/support/list")
    fun getSupportList(): Single<BaseResponse<List<SupportItem>>>

    @FormUrlEncoded
    @POST("/v1/feedback/create")
    fun createFeedBack(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<BaseResponse<FeedBackResult>>

    /**
     * Combines a numeric status filter with the usual paging.
     */
    @GET("v1/coupon/list")
    fun getCouponList(@Query("user_id") userID: Long, @Query("status") status: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Single<BaseResponse<List<CouponItem>>>

    @FormUrlEncoded
    @POST("v1/user/update-profile")
    fun updateProfile(@Query("user_id") userID: Long, @Field("nickname") nickname: String): Single<BaseResponse<UserInfo>>

    @GET("v1/user/home-page")
    fun getUserHomePage(@Query("user_id") userID: Long): Single<BaseResponse<UserHomePage>>

    @GET("v1/coupon/new")
    fun getNewCoupons(@Query("user_id") userID: Long): Single<BaseResponse<List<Coupon>>>

    @GET("v1/coupon/draw")
    fun drawCoupons(@Query("user_id") userID: Long): Single<BaseResponse<Int>>

    @GET("v1/address/list")
    fun getAddressList(@Query("user_id") userID: Long): Single<BaseResponse<List<AddressItem>>>

    @GET("v1/address/delete")
    fun deleteAddress(@Query("user_id") userID: Long, @Query("address_id") addressID: Long): Single<BaseResponse<Int>>

    @GET("v1/address/set-default")
    fun setDefaultAddress(@Query("user_id") userID: Long, @Query("address_id") addressID: Long): Single<BaseResponse<Int>>

    /**
     * Update and create follow the same form-map rules and both return AddressResult; the caller's
     * map decides which fields are sent.
     */
    @FormUrlEncoded
    @POST("v1/address/update")
    fun editAddress(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<BaseResponse<AddressResult>>

    @FormUrlEncoded
    @POST("v1/address/create")
    fun createAddress(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<BaseResponse<AddressResult>>

    /**
     * category selects the message kind and is combined with paging as in the other list calls.
     */
    @GET("v1/message/list")
    fun getMessageList(@Query("user_id") userID: Long, @Query("category") category: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Single<BaseResponse<List<MessageItem>>>

    @GET("v1/search/index")
    fun getSearchIndex(@Query("user_id") userId: Long): Single<BaseResponse<SearchIndex>>

    @GET("v1/recharge/index")
    fun getRechargeIndex(@Query("user_id") userID: Long): Single<BaseResponse<PriceIndex>>

    /**
     * Both recharge calls post the same three fields to the same path and differ only in the
     * declared response type. The caller must pick the method whose order type matches the
     * payment_name it sends.
     */
    @FormUrlEncoded
    @POST("v1/recharge/create")
    fun createWxReCharge(@Field("user_id") userID: Long, @Field("price_id") priceID: Int, @Field("payment_name") payName: String): Single<BaseResponse<ReChargeWxOrder>>

    @FormUrlEncoded
    @POST("v1/recharge/create")
    fun createAliReCharge(@Field("user_id") userID: Long, @Field("price_id") priceID: Int, @Field("payment_name") payName: String): Single<BaseResponse<ReChargeAliOrder>>

    /**
     * Keyed by a recharge id string rather than by user_id.
     */
    @GET("v1/recharge/status")
    fun checkRechargeStatus(@Query("recharge_id") rechargeID: String): Single<BaseResponse<RechargeOrderStatus>>

    @GET("v1/search/clear")
    fun clearSearchHistory(@Query("user_id") userID: Long): Single<BaseResponse<Int>>

    @GET("v1/user/invite-list")
    fun getInviteList(@Query("user_id") userID: Long): Single<BaseResponse<Invitation>>

    @GET("v1/message/unread")
    fun getUnReadMsg(@Query("user_id") userID: Long): Single<BaseResponse<UnReadCount>>

    /**
     * Follows the same form-map rules and returns the Mobile result.
     */
    @FormUrlEncoded
    @POST("v1/user/change-mobile")
    fun bindMobile(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<BaseResponse<Mobile>>

    @GET("v1/user/vip-status")
    fun getVIPStatus(@Query("user_id") userID: Long): Single<BaseResponse<VIPStatus>>
}
