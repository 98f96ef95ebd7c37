package com.raltenex.android.blindbox.alipay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.raltenex.android.blindbox.callback.IPayCallback
import io.reactivex.Single

/**
 * Runs Alipay's PayTask off the main thread and reports on the main thread: resultStatus 9000 is
 * success, 6001 is cancel, anything else fails with the status and memo.
 */
class AliPay private constructor() {

    fun pay(activity: Activity?, orderInfo: String?, callback: IPayCallback) {
        if (activity == null || orderInfo.isNullOrEmpty()) {
            callback.failed(-1, "订单信息为空")
            return
        }
        Single.fromCallable { PayTask(activity).payV2(orderInfo, true) }
            .compose(SchedulerUtils.ioToMain())
            .subscribe({ result ->
                val status = result["resultStatus"]
                when (status) {
                    "9000" -> callback.success()
                    "6001" -> callback.cancel()
                    else -> callback.failed(status?.toIntOrNull() ?: -1, result["memo"] ?: "")
                }
            }, {
                callback.failed(-1, it.message ?: "")
            })
    }

    companion object {
        private val instance = AliPay()

        @JvmStatic
        fun getInstance() = instance
    }
}
