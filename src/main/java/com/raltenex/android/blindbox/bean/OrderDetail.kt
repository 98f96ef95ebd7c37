/*
 * Holds one order's details as mutable properties: recipient, amount, timestamps, shipping, items,
 * status, remarks and recharge-card fields.
 */
package com.raltenex.android.blindbox.bean

/**
 * Every parameter has a default, so it builds with no arguments; cards alone starts null, and the
 * remark and card strings cannot hold null.
 */
data class OrderDetail(
    var address: String? = "",
    var amount: String? = "",
    var content: String? = "",
    var created_at: Long? = 0,
    var express: Express? = Express(),
    var express_name: String? = "",
    var express_no: String? = "",
    var items: List<ItemOrder>? = listOf(),
    var mobile: String? = "",
    var name: String? = "",
    var order_id: String? = "",
    var paid_at: Long? = 0,
    var send_at: Long? = 0,
    var status: String? = "",
    var status_text: String? = "",
    var remark: String = "", // 订单备注
    var admin_remark: String = "", // 后台备注
    var card_type: String = "", // 充值卡类型
    var card_mobile: String = "", // 充值号码
    var card_type_label: String = "", // 充值卡类型中文
    var cards: List<CardItem>? = null, // 积分卡列表
    var carrier_label: String = "", // 运营商中文
)
