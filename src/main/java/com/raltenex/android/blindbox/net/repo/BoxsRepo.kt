/*
 * Wraps the box service calls on RetrofitManager.boxService so that each one returns an RxJava
 * Single of the unwrapped payload. The inline methods check the response envelope in flatMap:
 * err_code 0 passes the data on, and any other code becomes an ApiException that carries err_code
 * and err_msg. The remaining methods hand the envelope to ResponseMapper instead. The list methods
 * pack data and meta.totalCount into a PageData. Every chain ends with SchedulerUtils.ioToMain(),
 * and several methods read MyApplication.instance.userid, so it must be set before they are
 * called.
 */
package com.raltenex.android.blindbox.net.repo

import com.hazz.kotlinmvp.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.bean.BillItem
import com.raltenex.android.blindbox.bean.Box
import com.raltenex.android.blindbox.bean.BoxChooseListItem
import com.raltenex.android.blindbox.bean.BoxDetail
import com.raltenex.android.blindbox.bean.BoxInfo
import com.raltenex.android.blindbox.bean.ExpressInfo
import com.raltenex.android.blindbox.bean.MergeResult
import com.raltenex.android.blindbox.bean.Order
import com.raltenex.android.blindbox.bean.OrderDetail
import com.raltenex.android.blindbox.bean.PageData
import com.raltenex.android.blindbox.bean.PurChaseOrder
import com.raltenex.android.blindbox.bean.RecoverOrder
import com.raltenex.android.blindbox.bean.RecoveryResult
import com.raltenex.android.blindbox.net.ResponseMapper
import com.raltenex.android.blindbox.net.exception.ApiException

import io.reactivex.Single

/**
 * Holds no state of its own; every method builds a new chain from the shared RetrofitManager
 * service.
 */
object BoxsRepo {



    /**
     * Takes the user id as a parameter and passes page with a fixed 20 to getBoxes.
     */
    fun getAllBoxs(user_id:Long,page:Int):Single<PageData<List<Box>>>{
        return RetrofitManager.boxService.getBoxes(user_id,page,20)
            .flatMap {
                // A nonzero err_code turns into an error Single, so subscribers get onError with
                // ApiException instead of a partly filled PageData.
                if(it.err_code==0){
                    val data = PageData<List<Box>>()
                    data.data = it.data
                    // totalPage is filled from meta.totalCount with no conversion.
                    data.totalPage = it.meta.totalCount
                    Single.just(data)
                }else{
                    Single.error(ApiException(it.err_code,it.err_msg))
                }
            }.compose(SchedulerUtils.ioToMain())
    }

    /**
     * Uses the same envelope handling as getAllBoxs, but for the current user; status is forwarded
     * unchanged to getOrderList.
     */
    fun getOrderList(page:Int,status:String):Single<PageData<List<Order>>>{
        // userid is read when the method is called, not when the Single is subscribed, so a later
        // change to it is not seen by this chain.
        val userid = MyApplication.instance.userid
        return RetrofitManager.boxService.getOrderList(userid,page,20,status)
            .flatMap {
                if(it.err_code==0){
                    val data= PageData<List<Order>>()
                    data.totalPage = it.meta.totalCount
                    data.data = it.data
                    Single.just(data)
                }else{
                    Single.error(ApiException(it.err_code,it.err_msg))
                }
            }.compose(SchedulerUtils.ioToMain())
    }

    /**
     * Pages through purchase orders for the current user, with the same err_code handling and
     * PageData packing.
     */
    fun getBoxOrderList(page:Int):Single<PageData<List<PurChaseOrder>>>{
        val userid = MyApplication.instance.userid
        return RetrofitManager.boxService.getBoxOrderList(userid,page,20)
            .flatMap {
                if(it.err_code==0){
                    val data = PageData<List<PurChaseOrder>>()
                    data.data = it.data
                    data.totalPage = it.meta.totalCount
                    Single.just(data)
                }else{
                    Single.error(ApiException(it.err_code,it.err_msg))
                }
            }.compose(SchedulerUtils.ioToMain())
    }

    /**
     * Pages through bill items for the current user in the same way.
     */
    fun getBillList(page:Int):Single<PageData<List<BillItem>>>{
        val userid = MyApplication.instance.userid
        return RetrofitManager.boxService.getBillList(userid,page,20)
            .flatMap {
                if(it.err_code==0){
                    val data = PageData<List<BillItem>>()
                    data.data = it.data
                    data.totalPage = it.meta.totalCount
                    Single.just(data)
                }else{
                    Single.error(ApiException(it.err_code,it.err_msg))
                }
            }.compose(SchedulerUtils.ioToMain())
    }

    /**
     * Pages through recovery orders for the current user in the same way.
     */
    fun getRecoveryOrderList(page:Int):Single<PageData<List<RecoverOrder>>>{
        val userid = MyApplication.instance.userid
        return RetrofitManager.boxService.getRecoveryOrderList(userid,page,20)
            .flatMap {
                if(it.err_code==0){
                    val data = PageData<List<RecoverOrder>>()
                    data.data = it.data
                    data.totalPage = it.meta.totalCount
                    Single.just(data)
                }else{
                    Single.error(ApiException(it.err_code,it.err_msg))
                }
            }.compose(SchedulerUtils.ioToMain())
    }

    /**
     * Single-object endpoints pass the whole envelope to ResponseMapper instead of repeating the
     * err_code check.
     */
    fun getBoxInfo(user_id:Long):Single<BoxInfo>{
        return RetrofitManager.boxService.getBoxInfo(user_id)
            .flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    fun getOrderDetail(order_id:String):Single<OrderDetail>{
        return RetrofitManager.boxService.getOrderDetail(order_id)
            .flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    fun getBoxDetail(user_id:Long,series_id:Long):Single<BoxDetail>{
        return RetrofitManager.boxService.getBoxDetail(user_id,series_id)
            .flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Returns the plain list rather than a PageData, so this endpoint has no paging; action and
     * series_id are passed through unchanged.
     */
    fun getBoxChooseList(user_id:Long,action:String,series_id:Long):Single<List<BoxChooseListItem>>{
        return RetrofitManager.boxService.getBoxChooseList(user_id,action,series_id)
            .flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * items is sent as an already encoded String, and this method neither builds nor checks it.
     */
    fun createRecoveryOrder(user_id: Long,items:String):Single<RecoveryResult>{
        return RetrofitManager.boxService.createRecoveryOrder(user_id,items)
            .flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    fun getExpressInfo(order_id:String):Single<ExpressInfo>{
        return RetrofitManager.boxService.getExpressInfo(order_id)
            .flatMap(ResponseMapper())
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Unwraps inline rather than through ResponseMapper: err_code 0 emits it.data directly, and
     * any other code raises ApiException.
     */
    fun mergeNotFullCard(series_id:String):Single<MergeResult>{
        val user_id = MyApplication.instance.userid
        val ticket = "abc"
        // series_id is a String here, while getBoxDetail takes a Long.
        return RetrofitManager.boxService.mergeCard(user_id,series_id,ticket)
            .flatMap {
                if(it.err_code==0){
                    Single.just(it.data)
                }else{
                    Single.error(ApiException(it.err_code,it.err_msg))
                }
            }
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Mirrors mergeNotFullCard with the same user and ticket values, but calls the mergeFullCard
     * endpoint.
     */
    fun mergeFullCard(series_id:String):Single<MergeResult>{
        val user_id = MyApplication.instance.userid
        val ticket = "abc"
        return RetrofitManager.boxService.mergeFullCard(user_id, series_id, ticket)
            .flatMap {
                if(it.err_code==0){
                    Single.just(it.data)
                }else{
                    Single.error(ApiException(it.err_code,it.err_msg))
                }
            }.compose(SchedulerUtils.ioToMain())
    }

    /**
     * Emits the Int payload on success; prop_ids goes through as a single String, and no user id
     * is sent.
     */
    fun updateProp(prop_ids:String):Single<Int>{
        return RetrofitManager.boxService.updateProp(prop_ids)
            .flatMap {
                if(it.err_code==0){
                    Single.just(it.data)
                }else{
                    Single.error(ApiException(it.err_code,it.err_msg))
                }
            }.compose(SchedulerUtils.ioToMain())
    }

}
