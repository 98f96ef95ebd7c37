package com.raltenex.android.blindbox.bean

/**
 * des:购买订单列表实体
 */
data class PurChaseOrder(
    val amount: String,
    val balance_amount: String,
    val content: String,
    val coupon_amount: String,
    val image: String,
    val items: List<Item>,
    val order_id: String,
    val raw_amount: String,
    val series_id: Int,
    // 是否折叠
    var isCollapse: Boolean,
    // 创建时间
    var created_at: Long
)
