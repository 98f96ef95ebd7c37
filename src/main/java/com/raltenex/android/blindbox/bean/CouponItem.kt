/*
 * Immutable coupon record carrying a Long end_at and Int series_id.
 */
package com.raltenex.android.blindbox.bean

data class CouponItem(
    val condition: String,
    val content: String,
    val end_at: Long,
    val name: String,
    val price: String,
    val series_id: Int
)
