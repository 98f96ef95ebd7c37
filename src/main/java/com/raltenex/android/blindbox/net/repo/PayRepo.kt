/*
 * Wraps the payment endpoints of the payment service in RxJava Singles for buying series, delivery
 * orders and VIP orders, and drives the full Alipay and WeChat Pay purchase flows. Every server
 * response here is an envelope whose err_code is checked: zero yields its data, and any other code
 * becomes an ApiException carrying the server's code and message. The two do*Pay methods run three
 * stages in order: create an order on the server, hand its pay_info to the payment client, then
 * poll the order status. A failure reported by the payment client cancels the server order before
 * the error reaches the caller, and polling retries while the order is still unpaid. The object
 * keeps no state of its own and reads the user id from the application instance on each call.
 */
package com.raltenex.android.blindbox.net.repo

import android.app.Activity

import com.alipay.sdk.app.PayTask
import com.hazz.kotlinmvp.net.RetrofitManager
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.raltenex.android.blindbox.MyApplication
import com.raltenex.android.blindbox.bean.AliPayOrderInfo
import com.raltenex.android.blindbox.bean.DeliverOrderStatus
import com.raltenex.android.blindbox.bean.OrderStatus
import com.raltenex.android.blindbox.bean.VIPOrderInfo
import com.raltenex.android.blindbox.bean.VIPOrderResult
import com.raltenex.android.blindbox.bean.VIPWxOrderInfo
import com.raltenex.android.blindbox.bean.WeChatPayOrderInfo
import com.raltenex.android.blindbox.bean.WxPayOrderInfo
import com.raltenex.android.blindbox.callback.IPayCallback
import com.raltenex.android.blindbox.net.exception.AliPayException
import com.raltenex.android.blindbox.net.exception.ApiException
import com.raltenex.android.blindbox.net.exception.PayException
import com.raltenex.android.blindbox.net.exception.WeChatException
import com.raltenex.android.blindbox.wxapi.WXAPIProxy

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject

import java.util.HashMap
import java.util.concurrent.TimeUnit

import retrofit2.http.Query

object PayRepo {

    /**
     * 创建支付宝支付订单
     * @param seriesId 系列Id
     * @param count 购买数量
     */
    private fun createAliPayOrder(seriesId: Long, count: Int = 1, couponCode: String? = ""): Single<AliPayOrderInfo> {

        // Every value is stored as a String, so the ids and count are converted with toString
        // before they are sent.
        val map = HashMap<String, String>()

        val userId = MyApplication.instance.getUserid()
        // A user id of zero or below counts as not logged in, so the Single fails with a plain
        // Throwable before any request is made and no order is created.
        if (0L >= userId) {
            return Single.error(Throwable("用户未登陆"))
        }

        map["user_id"] = userId.toString()
        map["qty"] = count.toString()
        map["series_id"] = seriesId.toString()
        map["payment_name"] = "ali"
        map["platform"] = "android"
        // A null coupon is sent as an empty string, so the coupon_code key is present in every
        // request.
        map["coupon_code"] = couponCode ?: ""

        // flatMap unwraps the envelope: err_code 0 emits data, and any other code fails with
        // ApiException(err_code, err_msg). Callers therefore see either the payload or an error,
        // never the raw response.
        return RetrofitManager.payService.createAliPayOrder(map)
            .flatMap {
                if (it.err_code != 0) {
                    Single.error(ApiException(it.err_code, it.err_msg))
                } else {
                    Single.just(it.data)
                }
            }
    }

    /**
     * 创建微信支付订单
     * @param seriesId 系列Id
     * @param count 购买数量
     */
    private fun createWeChatOrder(seriesId: Long, count: Int = 1, couponCode: String? = ""): Single<WeChatPayOrderInfo> {

        // Builds the same parameter set as the Alipay order except payment_name, which is the only
        // key that tells the two channels apart.
        val map = HashMap<String, String>()
        map["user_id"] = MyApplication.instance.getUserid().toString()
        map["qty"] = count.toString()
        map["series_id"] = seriesId.toString()
        map["payment_name"] = "wechat"
        map["platform"] = "android"
        map["coupon_code"] = couponCode ?: ""

        return RetrofitManager.payService.createWechatPayOrder(map)
            .flatMap {
                if (it.err_code != 0) {
                    Single.error(ApiException(it.err_code, it.err_msg))
                } else {
                    Single.just(it.data)
                }
            }
    }

    /**
     * Supplies the polling step of doAliPay and doWeChatPay. Those callers treat a returned status
     * of 1 as paid and anything else as not yet paid.
     */
    internal fun queryOrderStatus(@Query("order_id") orderId: String): Single<OrderStatus> {
        return RetrofitManager.payService.queryOrderStatus(orderId)
            .flatMap {
                if (it.err_code != 0) {
                    Single.error(ApiException(it.err_code, it.err_msg))
                } else {
                    Single.just(it.data)
                }
            }
    }

    fun createDeliverOrder(
        items: String,
        address_id: Long,
        card_type: String = "",
        card_mobile: String = "",
        remark: String = "")
            : Single<AliPayOrderInfo> {
        // The map holds Any, so address_id travels as a Long while the other values are strings.
        // The defaults send card_type, card_mobile and remark as empty strings rather than leaving
        // them out.
        val map = mutableMapOf<String, Any>(
            "user_id" to MyApplication.instance.getUserid().toString(),
            "items" to items,
            "payment_name" to "wechat",
            "platform" to "android",
            "address_id" to address_id,
            "card_type" to card_type,
            "card_mobile" to card_mobile,
            "remark" to remark
        )

        return RetrofitManager.payService.createDeliverOrder(map)
            .flatMap {
                if (it.err_code != 0) {
                    Single.error(ApiException(it.err_code, it.err_msg))
                } else {
                    Single.just(it.data)
                }
            }
    }

    fun createWxDeliverOrder(
        items: String,
        address_id: Long,
        card_type: String = "",
        card_mobile: String = "",
        remark: String = "")
            : Single<WxPayOrderInfo> {
        // Takes the same parameters as createDeliverOrder but calls createWxDeliverOrder, whose
        // payload is unwrapped as a WxPayOrderInfo.
        val map = mutableMapOf<String, Any>(
            "user_id" to MyApplication.instance.getUserid().toString(),
            "items" to items,
            "payment_name" to "wechat",
            "platform" to "android",
            "address_id" to address_id,
            "card_type" to card_type,
            "card_mobile" to card_mobile,
            "remark" to remark
        )

        return RetrofitManager.payService.createWxDeliverOrder(map)
            .flatMap {
                if (it.err_code != 0) {
                    Single.error(ApiException(it.err_code, it.err_msg))
                } else {
                    Single.just(it.data)
                }
            }
    }

    fun createAliDeliverOrder(
        items: String,
        address_id: Long,
        card_type: String = "",
        card_mobile: String = "",
        remark: String = "")
            : Single<AliPayOrderInfo> {
        // Differs from createDeliverOrder only in payment_name "ali". Both methods post to the
        // same createDeliverOrder endpoint.
        val map = mutableMapOf<String, Any>(
            "user_id" to MyApplication.instance.getUserid().toString(),
            "items" to items,
            "payment_name" to "ali",
            "platform" to "android",
            "address_id" to address_id,
            "card_type" to card_type,
            "card_mobile" to card_mobile,
            "remark" to remark
        )
        return RetrofitManager.payService.createDeliverOrder(map)
            .flatMap {
                if (it.err_code != 0) {
                    Single.error(ApiException(it.err_code, it.err_msg))
                } else {
                    Single.just(it.data)
                }
            }
    }

    /**
     * Unwraps the delivery order status with the same err_code rule and applies no scheduler.
     */
    fun queryDeliverOrderStatus(order_id: String): Single<DeliverOrderStatus> {
        return RetrofitManager.payService.queryDeliverOrderStatus(order_id)
            .flatMap {
                if (it.err_code != 0) {
                    Single.error(ApiException(it.err_code, it.err_msg))
                } else {
                    Single.just(it.data)
                }
            }
    }

    /**
     * The String payload is emitted as returned by the server once err_code is 0.
     */
    fun cancelDeliverOrder(order_id: String): Single<String> {
        return RetrofitManager.payService.cancelDeliverOrder(order_id)
            .flatMap {
                if (it.err_code != 0) {
                    Single.error(ApiException(it.err_code, it.err_msg))
                } else {
                    Single.just(it.data)
                }
            }
    }

    /**
     * The VIP methods add ioToMain after unwrapping, so callers get the result on the schedulers
     * that transformer sets. The other methods leave scheduling to the caller. The user id is
     * passed as read, with no login check.
     */
    fun createWxVIPOrder(): Single<VIPWxOrderInfo> {
        val userId = MyApplication.instance.getUserid()
        return RetrofitManager.payService.createVIPOrder(userId, "wechat")
            .flatMap {
                if (it.err_code == 0) {
                    Single.just(it.data)
                } else {
                    Single.error(ApiException(it.err_code, it.err_msg))
                }
            }
            .compose(SchedulerUtils.ioToMain())
    }

    fun createAliVIPOrder(): Single<VIPOrderInfo> {
        val userId = MyApplication.instance.getUserid()
        return RetrofitManager.payService.createAliVIPOrder(userId, "ali")
            .flatMap {
                if (it.err_code == 0) {
                    Single.just(it.data)
                } else {
                    Single.error(ApiException(it.err_code, it.err_msg))
                }
            }
            .compose(SchedulerUtils.ioToMain())
    }

    fun queryVIPOrder(order_id: String): Single<VIPOrderResult> {
        return RetrofitManager.payService.queryVIPOrder(order_id)
            .flatMap {
                if (it.err_code == 0) {
                    Single.just(it.data)
                } else {
                    Single.error(ApiException(it.err_code, it.err_msg))
                }
            }
            .compose(SchedulerUtils.ioToMain())
    }

    fun cancelVIPOrder(order_id: String): Single<String> {
        return RetrofitManager.payService.cancelVIPOrder(order_id)
            .flatMap {
                if (it.err_code == 0) {
                    Single.just(it.data)
                } else {
                    Single.error(ApiException(it.err_code, it.err_msg))
                }
            }
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Both pay flows use this to cancel a server order after the payment client reports a failure.
     */
    fun cancelPayOrder(orderId: String): Single<String> {
        return RetrofitManager.payService.cancelPayOrder(orderId)
            .flatMap {
                if (it.err_code == 0) {
                    Single.just(it.data)
                } else {
                    Single.error(ApiException(it.err_code, it.err_msg))
                }
            }
    }

    /**
     * Creates the order, pays through the Alipay client only when need_online_pay is 1, then polls
     * until the order reports status 1. The result is the final OrderStatus, or an error if
     * payment, cancellation or polling fails.
     */
    fun doAliPay(activity: Activity, seriesId: Long, qty: Int, coupon: String? = ""): Single<OrderStatus> {
        return createAliPayOrder(seriesId, qty, coupon)
            .flatMap { payOrder ->
                // 不需要线上支付时直接返回订单号
                if (payOrder.need_online_pay != 1) {
                    // Any value other than 1 skips the Alipay client, and the order id goes
                    // straight to status polling.
                    Single.just(payOrder.order_id)
                } else {
                    // 跳转支付宝客户端支付
                    val alipay = PayTask(activity)
                    // payV2 runs synchronously on the subscribing thread, blocking it until the
                    // Alipay flow ends, and returns a map of result fields.
                    val result = alipay.payV2(payOrder.pay_info, true)
                    // Only resultStatus "9000" counts as paid. Any other value, including a
                    // missing one, goes to the error branch, which carries the order id so the
                    // next stage can cancel it.
                    if (result["resultStatus"] == "9000") {
                        // 用户支付成功
                        Single.just(payOrder.order_id)
                    } else {
                        // 用户支付失败
                        Single.error(
                            AliPayException(
                                result["resultStatus"]?.toInt(),
                                result["memo"] ?: "",
                                payOrder.order_id
                            )
                        )
                    }
                }
            }
            .onErrorResumeNext { error ->
                // 取消订单
                if (error is AliPayException) {
                    // The order is cancelled first, then the original AliPayException is
                    // re-emitted so the caller sees the payment error. If the cancel request
                    // itself fails, that error is emitted instead.
                    cancelPayOrder(error.orderId).flatMap {
                        Single.error<String>(error)
                    }
                } else {
                    // Errors that are not AliPayException have no order id attached, such as a
                    // failed order creation, so they pass through without a cancel.
                    Single.error(error)
                }
            }
            .flatMap { orderId ->
                queryOrderStatus(orderId)
                    .flatMap {
                        // A status other than 1 becomes ORDER_PAY_UNCOMPLETE so retryWhen can
                        // re-subscribe to queryOrderStatus.
                        if (it.status != 1) {
                            Single.error(PayException.ORDER_PAY_UNCOMPLETE)
                        } else {
                            Single.just(it)
                        }
                    }
                    .retryWhen { errors ->
                        var retryCount = 0 //用于记录重新尝试的次数
                        // retryCount is created inside the handler, so it counts per subscription
                        // to this chain. Example: the first three unpaid answers each wait 3000 ms
                        // and retry. A fourth unpaid answer raises retryCount to 4, and the error
                        // reaches the caller after four queries and about 9 seconds of waiting.
                        // Any other error, such as an ApiException, ends polling at once.
                        errors.flatMap {
                            if (it == PayException.ORDER_PAY_UNCOMPLETE) {
                                retryCount++
                                if (retryCount <= 3) {
                                    // 间隔3秒之后，再次尝试请求
                                    Flowable.timer(3000, TimeUnit.MILLISECONDS)
                                } else {
                                    Flowable.error(it)
                                }
                            } else {
                                Flowable.error(it)
                            }
                        }
                    }
            }
    }

    /**
     * Runs the same three stages as doAliPay, but the WeChat client reports through IPayCallback
     * instead of returning a result, so a SingleSubject bridges the callback into the chain.
     */
    fun doWeChatPay(seriesId: Long, qty: Int, coupon: String? = ""): Single<OrderStatus> {
        return createWeChatOrder(seriesId, qty, coupon)
            .flatMap { payOrder ->
                val orderSingle = SingleSubject.create<String>()
                // 不需要线上支付时直接返回订单号
                if (payOrder.need_online_pay != 1) {
                    // A SingleSubject emits a single terminal event to its subscribers, whether
                    // that is this onSuccess or one of the callbacks below.
                    orderSingle.onSuccess(payOrder.order_id)
                } else {
                    // 跳转微信客户端支付
                    WXAPIProxy.getInstance().pay(payOrder.pay_info, object: IPayCallback {
                        override fun success() {
                            orderSingle.onSuccess(payOrder.order_id)
                        }

                        override fun failed(code: Int, message: String?) {
                            // A null message is replaced by an empty string, and the order id is
                            // attached so the cancel step can find the order.
                            orderSingle.onError(WeChatException(code, message ?: "", payOrder.order_id))
                        }

                        override fun cancel() {
                            // A user cancel is reported with code 0 and, like a failure, goes
                            // through the cancel-order step below.
                            orderSingle.onError(WeChatException(0, "用户取消", payOrder.order_id))
                        }
                    })
                }
                // Returning the subject makes the chain wait until one of the callbacks, or the
                // onSuccess above, completes it.
                orderSingle
            }
            .onErrorResumeNext { error ->
                // 取消订单
                if (error is WeChatException) {
                    // The order is cancelled, then the WeChatException is re-emitted, as in
                    // doAliPay. A failing cancel request replaces it with its own error.
                    cancelPayOrder(error.orderId).flatMap {
                        Single.error<String>(error)
                    }
                } else {
                    Single.error(error)
                }
            }
            .flatMap { orderId ->
                queryOrderStatus(orderId)
                    .subscribeOn(Schedulers.io())
                    .flatMap {
                        // Here the status query is subscribed on the io scheduler, so each retry
                        // also subscribes there. The polling rule matches doAliPay: status 1
                        // passes, and anything else retries up to three times, 3 seconds apart.
                        if (it.status != 1) {
                            Single.error(PayException.ORDER_PAY_UNCOMPLETE)
                        } else {
                            Single.just(it)
                        }
                    }
                    .retryWhen { errors ->
                        var retryCount = 0 //用于记录重新尝试的次数
                        errors.flatMap {
                            if (it == PayException.ORDER_PAY_UNCOMPLETE) {
                                retryCount++
                                if (retryCount <= 3) {
                                    // 间隔3秒之后，再次尝试请求
                                    Flowable.timer(3000, TimeUnit.MILLISECONDS)
                                } else {
                                    Flowable.error(it)
                                }
                            } else {
                                Flowable.error(it)
                            }
                        }
                    }
            }
    }
}
