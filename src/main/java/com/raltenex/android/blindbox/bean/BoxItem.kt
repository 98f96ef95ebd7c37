/*
 * Immutable box entry; price is kept as text rather than a number.
 */
package com.raltenex.android.blindbox.bean

data class BoxItem(
    val image: String,
    val name: String,
    val price: String,
    val qty: Int,
    val series_id: Int
)
