package com.raltenex.android.blindbox.net.api

import com.raltenex.android.blindbox.bean.Category
import com.raltenex.android.blindbox.bean.CheckoutBean
import com.raltenex.android.blindbox.bean.HomePage
import com.raltenex.android.blindbox.bean.ImageArticle
import com.raltenex.android.blindbox.bean.OpenBoxRecord
import com.raltenex.android.blindbox.bean.Serial
import com.raltenex.android.blindbox.bean.SeriesBean
import com.raltenex.android.blindbox.net.BaseResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Declares the catalogue reads: home page, series search and detail, categories, articles,
 * per-series open-box records and box checkout. All are GET calls returning a Single of
 * BaseResponse.
 */
interface GoodsService {
    @GET("v1/home/index")
    fun getHomePage(): Single<BaseResponse<HomePage>>

    /**
     * Each filter defaults to null, and Retrofit skips null query values. A call with only page
     * and pageSize therefore sends no keyword, category, user or sort parameter.
     */
    @GET("v1/series/list")
    fun getSerials(
        @Query("keyword") keyword: String? = null,
        @Query("category_id") category_id: Long? = null,
        @Query("user_id") user_id: Long? = null,
        @Query("sort") sort: String? = null,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int): Single<BaseResponse<List<Serial>>>

    @GET("v1/category/list")
    fun getSeriesCategory(): Single<BaseResponse<List<Category>>>

    @GET("v1/series/view")
    fun getSerialView(@Query("series_id") series_id: Long): Single<BaseResponse<SeriesBean>>

    @GET("v1/article/view")
    fun getImageArticleView(@Query("article_id") articleId: Long): Single<BaseResponse<ImageArticle>>

    /**
     * Paged by series id only, with no user parameter.
     */
    @GET("v1/box-order/list-by-series")
    fun getOpenBoxRecords(
        @Query("series_id") series_id: Long,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Single<BaseResponse<List<OpenBoxRecord>>>

    /**
     * Both ids are required, and this checkout is a GET, unlike the POST order calls in
     * PayService.
     */
    @GET("v1/box-order/checkout")
    fun checkout(
        @Query("user_id") user_id: Long,
        @Query("series_id") series_id: Long
    ): Single<BaseResponse<CheckoutBean>>
}
