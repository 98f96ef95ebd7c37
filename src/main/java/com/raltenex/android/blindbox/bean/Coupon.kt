/*
 * Immutable coupon record with an integer day and string fields.
 */
package com.raltenex.android.blindbox.bean

data class Coupon(
    val condition: String,
    val content: String,
    val day: Int,
    val name: String,
    val price: String
)
