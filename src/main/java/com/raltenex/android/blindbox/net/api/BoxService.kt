/*
 * Declares the Retrofit endpoints for a user's boxes, purchase and delivery orders, bills,
 * recovery orders, express tracking and card merging. Every call returns a Single of BaseResponse
 * wrapping the bean, so each request yields one success or one error. The list endpoints share a
 * page and pageSize pair for paging. Reads use query strings, while recovery-order creation posts
 * a form.
 */
package com.raltenex.android.blindbox.net.api

import com.raltenex.android.blindbox.bean.BillItem
import com.raltenex.android.blindbox.bean.Box
import com.raltenex.android.blindbox.bean.BoxChooseListItem
import com.raltenex.android.blindbox.bean.BoxDetail
import com.raltenex.android.blindbox.bean.BoxInfo
import com.raltenex.android.blindbox.bean.ExpressInfo
import com.raltenex.android.blindbox.bean.MergeResult
import com.raltenex.android.blindbox.bean.Order
import com.raltenex.android.blindbox.bean.OrderDetail
import com.raltenex.android.blindbox.bean.PurChaseOrder
import com.raltenex.android.blindbox.bean.RecoverOrder
import com.raltenex.android.blindbox.bean.RecoveryResult
import com.raltenex.android.blindbox.net.BaseResponse
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BoxService {
    @GET("v1/box/info")
    fun getBoxInfo(
        @Query("user_id") user_id: Long,
    ): Single<BaseResponse<BoxInfo>>

    /**
     * No default is applied to page or pageSize here, so callers must choose both.
     */
    @GET("v1/box-order/list")
    fun getBoxOrderList(
        @Query("user_id") user_id: Long,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): Single<BaseResponse<List<PurChaseOrder>>>

    @GET("v1/order/view")
    fun getOrderDetail(@Query("order_id") order_id: String): Single<BaseResponse<OrderDetail>>

    @GET("v1/box/list")
    fun getBoxes(
        @Query("user_id") user_id: Long,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): Single<BaseResponse<List<Box>>>

    /**
     * action is a free string passed straight through to the query.
     */
    @GET("v1/box/choose-list")
    fun getBoxChooseList(
        @Query("user_id") user_id: Long,
        @Query("action") action: String,
        @Query("series_id") series_id: Long
    ): Single<BaseResponse<List<BoxChooseListItem>>>

    @GET("v1/box/view")
    fun getBoxDetail(
        @Query("user_id") user_id: Long,
        @Query("series_id") series_id: Long
    ): Single<BaseResponse<BoxDetail>>

    /**
     * A null status drops the parameter from the URL entirely rather than sending an empty value.
     */
    @GET("v1/order/list")
    fun getOrderList(
        @Query("user_id") user_id: Long,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("status") status: String?
    ): Single<BaseResponse<List<Order>>>

    @FormUrlEncoded
    @POST("v1/recover-order/create")
    fun createRecoveryOrder(
        @Field("user_id") user_id: Long,
        @Field("items") items: String
    ): Single<BaseResponse<RecoveryResult>>

    @GET("v1/bill/list")
    fun getBillList(
        @Query("user_id") user_id: Long,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): Single<BaseResponse<List<BillItem>>>

    @GET("v1/recover-order/list")
    fun getRecoveryOrderList(
        @Query("user_id") user_id: Long,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): Single<BaseResponse<List<RecoverOrder>>>

    @GET("v1/order/express")
    fun getExpressInfo(@Query("order_id") order_id: String): Single<BaseResponse<ExpressInfo>>

    /**
     * mergeCard and mergeFullCard take the same arguments and differ only in path. series_id is a
     * String here, though it is a Long in the other calls.
     */
    @GET("v1/merge/merge-process")
    fun mergeCard(
        @Query("user_id") user_id: Long,
        @Query("series_id") series_id: String,
        @Query("a") a: String
    ): Single<BaseResponse<MergeResult>>

    @GET("v1/merge/merge")
    fun mergeFullCard(
        @Query("user_id") user_id: Long,
        @Query("series_id") series_id: String,
        @Query("a") a: String
    ): Single<BaseResponse<MergeResult>>

    /**
     * prop_ids is sent as a single string, so the caller must join several ids.
     */
    @GET("v1/merge/update-prop")
    fun updateProp(@Query("prop_ids") prop_ids: String): Single<BaseResponse<Int>>
}
