/*
 * Wraps its message in a Throwable cause; the companion holds one prebuilt instance, coded 1, for
 * incomplete payment.
 */
package com.raltenex.android.blindbox.net.exception

/**
 * 支付异常
 */
class PayException(private var code: Int? = null, message: String) : RuntimeException(Throwable(message)) {

    companion object {
        /**
         * 订单支付未完成
         */
        val ORDER_PAY_UNCOMPLETE = PayException(1, "订单支付未完成")
    }
}
