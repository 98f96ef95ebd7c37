/*
 * Order result with balance, payment info and VIP status; every field is nullable and has a
 * default, and vip_expire_at defaults to a plain Any() rather than null.
 */
package com.raltenex.android.blindbox.bean

import com.raltenex.android.blindbox.wxapi.wxpay.WXPayInfo

data class VIPWxOrderInfo(
    var balance: String? = "",
    var need_online_pay: Int? = 0,
    var order_id: String? = "",
    var pay_info: WXPayInfo? = null,
    var vip: Int? = 0,
    var vip_expire_at: Any? = Any()
)
