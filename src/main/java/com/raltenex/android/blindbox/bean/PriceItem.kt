package com.raltenex.android.blindbox.bean

/**
 * des:充值档位实体
 */
data class PriceItem(
    var largess_price: String? = "",
    var price: String? = "",
    var price_id: Int? = 0,
    var isSelected: Boolean = false
)
