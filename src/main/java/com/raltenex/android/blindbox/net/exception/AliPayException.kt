package com.raltenex.android.blindbox.net.exception

/**
 * 支付宝支付异常
 */
class AliPayException(val code: Int? = null, message: String, val orderId: String) : RuntimeException(Throwable(message))
