/*
 * Order result holding balance, online-pay value, order id and payment info, all required and
 * non-null.
 */
package com.raltenex.android.blindbox.bean

import com.raltenex.android.blindbox.wxapi.wxpay.WXPayInfo

data class WeChatPayOrderInfo(
    val balance: String,
    val need_online_pay: Int,
    val order_id: String,
    val pay_info: WXPayInfo
)
