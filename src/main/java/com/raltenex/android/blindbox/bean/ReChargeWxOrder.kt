/*
 * Same recharge order shape, but the payment info is a WXPayInfo object.
 */
package com.raltenex.android.blindbox.bean

import com.raltenex.android.blindbox.wxapi.wxpay.WXPayInfo

class ReChargeWxOrder {
    //支付订单信息
    var pay_info: WXPayInfo? = null
    //内部订单号
    var recharge_id: String? = null
}
