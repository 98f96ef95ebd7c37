/*
 * Exposes the lottery history calls on RetrofitManager.lotteryService as Singles and applies no
 * scheduler, so callers choose their own threads.
 */
package com.raltenex.android.blindbox.net.repo

import com.hazz.kotlinmvp.net.RetrofitManager
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.bean.LotteryHistory
import com.raltenex.android.blindbox.bean.PageData
import com.raltenex.android.blindbox.bean.UserLotteryHistory
import com.raltenex.android.blindbox.net.ResponseMapper
import com.raltenex.android.blindbox.net.exception.ApiException
import io.reactivex.Single

object LotteryRepo {

    fun getLotteryHistory(seriesId: Long): Single<List<LotteryHistory>> {
        return RetrofitManager.lotteryService.getLotteryHistory(seriesId).flatMap(ResponseMapper())
    }

    /**
     * The user id is read from MyApplication.instance at call time rather than passed in. An
     * err_code of 0 yields a PageData of the records, and any other code fails with
     * ApiException(err_code, err_msg).
     */
    fun getUserLotteryHistory(seriesId: Long, page: Int): Single<PageData<List<UserLotteryHistory>>> {
        return RetrofitManager.lotteryService
            .getUserLotteryHistory(MyApplication.instance.userid, seriesId, page).flatMap {
                if (it.err_code != 0) {
                    Single.error(ApiException(it.err_code, it.err_msg))
                } else {
                    val data = PageData<List<UserLotteryHistory>>()
                    data.data = it.data
                    data.totalPage = it.meta.totalCount
                    Single.just(data)
                }
            }
    }
}
