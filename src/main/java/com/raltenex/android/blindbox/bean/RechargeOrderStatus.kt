/*
 * Recharge status result holding the updated balance text and an integer payment status code.
 */
package com.raltenex.android.blindbox.bean

data class RechargeOrderStatus(
    val balance:String, // 最新账户
    val status: Int, // 支付状态
)
