/*
 * Holds the result of placing a VIP order, including payment details.
 */
package com.raltenex.android.blindbox.bean

/**
 * The type of vip_expire_at is Any?, so callers must check its runtime type.
 */
data class VIPOrderInfo(
    var balance: String? = "",
    var need_online_pay: Int? = 0,
    var order_id: String? = "",
    var pay_info: String? = "",
    var vip: Int? = 0,
    var vip_expire_at: Any? = Any()
)
