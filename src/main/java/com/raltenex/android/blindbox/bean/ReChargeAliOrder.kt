/*
 * Recharge order reply holding the payment info string and the internal recharge id, both
 * nullable.
 */
package com.raltenex.android.blindbox.bean

class ReChargeAliOrder {
    //支付订单信息
    var pay_info: String? = null
    //内部订单号
    var recharge_id: String? = null
}
