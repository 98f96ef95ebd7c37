package com.raltenex.android.blindbox.net.exception

/**
 * 微信支付异常
 */
class WeChatException(val code: Int? = null, message: String, val orderId: String) : RuntimeException(Throwable(message))
