/*
 * Immutable record combining goods fields, counts, a timestamp, a nested OpenBoxLottery and
 * OpenBoxUser.
 */
package com.raltenex.android.blindbox.bean

data class OpenBoxRecord(
    val created_at: Long,
    val goods_id: Int,
    val image: String,
    val lottery: OpenBoxLottery,
    val name: String,
    val normal: Int,
    val number: Int,
    val order_qty: Int,
    val user: OpenBoxUser,
    val lucky: Int
)
