/*
 * Has the same four non-null fields, in the same order, as WeChatPayOrderInfo.
 */
package com.raltenex.android.blindbox.bean

import com.raltenex.android.blindbox.wxapi.wxpay.WXPayInfo

data class WxPayOrderInfo(
    val balance: String,
    val need_online_pay: Int,
    val order_id: String,
    val pay_info: WXPayInfo
)
