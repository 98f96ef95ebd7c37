/*
 * Declares payment-order calls for VIP purchases, box orders and delivery orders, covering
 * creation per payment method, status polling and cancellation. Several paths are declared more
 * than once with different response beans, so the method chosen decides how that endpoint's JSON
 * is parsed. The caller must match it to the payment method sent.
 */
package com.raltenex.android.blindbox.net.api

import com.raltenex.android.blindbox.bean.AliPayOrderInfo
import com.raltenex.android.blindbox.bean.DeliverOrderStatus
import com.raltenex.android.blindbox.bean.OrderStatus
import com.raltenex.android.blindbox.bean.VIPOrderInfo
import com.raltenex.android.blindbox.bean.VIPOrderResult
import com.raltenex.android.blindbox.bean.VIPWxOrderInfo
import com.raltenex.android.blindbox.bean.WeChatPayOrderInfo
import com.raltenex.android.blindbox.bean.WxPayOrderInfo
import com.raltenex.android.blindbox.net.BaseResponse
import io.reactivex.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PayService {
    /**
     * createVIPOrder and createAliVIPOrder post to the same path with the same query arguments.
     * They differ only in the bean the response is read into.
     */
    @POST("v1/vip/create")
    fun createVIPOrder(
        @Query("user_id") user_id: Long,
        @Query("payment_name") payment_name: String
    ): Single<BaseResponse<VIPWxOrderInfo>>

    @POST("v1/vip/create")
    fun createAliVIPOrder(
        @Query("user_id") user_id: Long,
        @Query("payment_name") payment_name: String
    ): Single<BaseResponse<VIPOrderInfo>>

    @FormUrlEncoded
    @POST("v1/box-order/create")
    fun createWechatPayOrder(@FieldMap params: Map<String, String>): Single<BaseResponse<WeChatPayOrderInfo>>

    @FormUrlEncoded
    @POST("v1/box-order/create")
    fun createAliPayOrder(@FieldMap params: Map<String, String>): Single<BaseResponse<AliPayOrderInfo>>

    @GET("v1/vip/status")
    fun queryVIPOrder(@Query("order_id") order_id: String): Single<BaseResponse<VIPOrderResult>>

    @GET("v1/box-order/status")
    fun queryOrderStatus(@Query("order_id") orderId: String): Single<BaseResponse<OrderStatus>>

    /**
     * Cancellations use GET.
     */
    @GET("v1/box-order/cancel")
    fun cancelPayOrder(@Query("order_id") orderId: String): Single<BaseResponse<String>>

    @GET("v1/vip/cancel")
    fun cancelVIPOrder(@Query("order_id") order_id: String): Single<BaseResponse<String>>

    @GET("v1/order/cancel-order")
    fun cancelDeliverOrder(@Query("order_id") order_id: String): Single<BaseResponse<String>>

    @FormUrlEncoded
    @POST("v1/order/create")
    fun createAliDeliverOrder(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<BaseResponse<AliPayOrderInfo>>

    @FormUrlEncoded
    @POST("v1/order/create")
    fun createWxDeliverOrder(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<BaseResponse<WxPayOrderInfo>>

    @GET("v1/order/status")
    fun queryDeliverOrderStatus(@Query("order_id") order_id: String): Single<BaseResponse<DeliverOrderStatus>>

    @FormUrlEncoded
    @POST("v1/order/create")
    fun createDeliverOrder(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<BaseResponse<AliPayOrderInfo>>
}
