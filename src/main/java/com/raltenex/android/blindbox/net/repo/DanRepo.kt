/*
 * Wraps the RetrofitManager.danService calls for the Dan list, checkout orders and sending a
 * bullet chat, each returning an RxJava Single. getDanList unwraps its envelope inline into a
 * PageData that also carries enable_dan, while the other two use ResponseMapper. Only
 * getCheckOutOrder composes ioToMain, so the other Singles run on whatever schedulers the caller
 * applies.
 */
package com.raltenex.android.blindbox.net.repo

import com.hazz.kotlinmvp.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.raltenex.android.blindbox.bean.CheckOutResult
import com.raltenex.android.blindbox.bean.Dan
import com.raltenex.android.blindbox.bean.PageData
import com.raltenex.android.blindbox.bean.SendBulletChat
import com.raltenex.android.blindbox.net.ResponseMapper
import com.raltenex.android.blindbox.net.exception.ApiException

import io.reactivex.Single

object DanRepo{
    /**
     * type defaults to null and is forwarded as it is; with the defaults, getDanList(id, inPage)
     * asks for page 1 with pageSize 20.
     */
    fun getDanList(
        seriesId: Long,
        inPage: String,
        type: Int? = null,
        page: Int = 1,
        pageSize: Int = 20
    ): Single<PageData<List<Dan>>>{
        return RetrofitManager.danService.getDanList(seriesId, inPage, type, page, pageSize)
            .flatMap {
                // The test is the reverse of the one in BoxsRepo but gives the same result: any
                // nonzero err_code becomes an ApiException.
                if(it.err_code!=0){
                    Single.error(ApiException(it.err_code,it.err_msg))
                }else{
                    val data = PageData<List<Dan>>()
                    data.data = it.data
                    data.totalPage = it.meta.totalCount
                    // enable_dan is copied into the PageData so the caller can read it along with
                    // the page.
                    data.enable_dan = it.enable_dan
                    Single.just(data)
                }
            }
    }

    fun getCheckOutOrder(user_id: Long,items:String):Single<CheckOutResult>{
        return RetrofitManager.danService.getCheckOutOrder(user_id,items)
            .flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    fun sendBulletChat(userID: Long,seriesID: Long,content:String):Single<SendBulletChat>{
        return RetrofitManager.danService.sendBulletChat(userID, seriesID, content)
            .flatMap(ResponseMapper())
    }
}
