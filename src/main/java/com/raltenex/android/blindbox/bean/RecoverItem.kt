package com.raltenex.android.blindbox.bean

/**
 * 回收机列表Item扭蛋
 */
data class RecoverItem(
    val image: String,
    val name: String,
    val order_id: String,
    val recover_price: String
)
