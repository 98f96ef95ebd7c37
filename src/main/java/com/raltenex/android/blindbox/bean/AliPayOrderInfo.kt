/*
 * Immutable order payment record; need_online_pay is held as an Int, not a Boolean.
 */
package com.raltenex.android.blindbox.bean

data class AliPayOrderInfo(
    val balance: String,
    val need_online_pay: Int,
    val order_id: String,
    val pay_info: String
)
