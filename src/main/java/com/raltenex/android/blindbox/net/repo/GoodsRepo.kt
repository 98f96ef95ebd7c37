/*
 * Wraps the goods endpoints of RetrofitManager.goodsService as RxJava Singles, one method per
 * call, and keeps no state between calls. Single-object responses go through ResponseMapper in
 * flatMap. The two paged lists are unwrapped by hand: an err_code of 0 becomes a PageData holding
 * the items and a page total taken from the response meta, and any other code fails the Single
 * with an ApiException carrying err_code and err_msg. No scheduler is applied here, so callers
 * pick their own threads.
 */
package com.raltenex.android.blindbox.net.repo

import com.hazz.kotlinmvp.net.RetrofitManager
import com.raltenex.android.blindbox.bean.Category
import com.raltenex.android.blindbox.bean.CheckoutBean
import com.raltenex.android.blindbox.bean.HomePage
import com.raltenex.android.blindbox.bean.ImageArticle
import com.raltenex.android.blindbox.bean.OpenBoxRecord
import com.raltenex.android.blindbox.bean.PageData
import com.raltenex.android.blindbox.bean.Serial
import com.raltenex.android.blindbox.bean.SeriesBean
import com.raltenex.android.blindbox.net.ResponseMapper
import com.raltenex.android.blindbox.net.exception.ApiException
import io.reactivex.Single

object GoodsRepo {

    /**
     * Every filter is nullable and passed to the service as given. Called with no arguments, it
     * asks for page 1 with 5 items per page.
     */
    fun getSerialsList(
        keyword: String? = null,
        category_id: Long? = null,
        user_id: Long? = null,
        sort: String? = null,
        page: Int = 1,
        pageSize: Int = 5
    ): Single<PageData<List<Serial>>> = RetrofitManager.goodsService
        .getSerials(keyword, category_id, user_id, sort, page, pageSize)
        .flatMap {
            if (it.err_code == 0) {
                val data = PageData<List<Serial>>()
                data.data = it.data
                data.totalPage = it.meta.pageCount
                Single.just(data)
            } else {
                Single.error(ApiException(it.err_code, it.err_msg))
            }
        }

    fun getHomePage(): Single<HomePage> {
        return RetrofitManager.goodsService.getHomePage().flatMap(ResponseMapper())
    }

    fun getSeriesView(series_id: Long): Single<SeriesBean> {
        return RetrofitManager.goodsService.getSerialView(series_id).flatMap(ResponseMapper())
    }

    fun getOpenBoxRecords(
        series_id: Long,
        page: Int
    ): Single<PageData<List<OpenBoxRecord>>> {
        // The page size is fixed at 20, so only the page index changes between calls.
        return RetrofitManager.goodsService.getOpenBoxRecords(series_id, page, 20).flatMap {
            if (it.err_code != 0) {
                Single.error(ApiException(it.err_code, it.err_msg))
            } else {
                val data = PageData<List<OpenBoxRecord>>()
                data.data = it.data
                data.totalPage = it.meta.totalCount
                Single.just(data)
            }
        }
    }

    fun getImageArticleView(articleId: Long): Single<ImageArticle> {
        return RetrofitManager.goodsService.getImageArticleView(articleId).flatMap(ResponseMapper())
    }

    fun checkout(
        userId: Long,
        seriesId: Long,
    ): Single<CheckoutBean> {
        return RetrofitManager.goodsService.checkout(
            userId,
            seriesId,
        ).flatMap(ResponseMapper())
    }

    fun getSeriesCategory(): Single<List<Category>> {
        return RetrofitManager.goodsService.getSeriesCategory().flatMap(ResponseMapper())
    }
}
